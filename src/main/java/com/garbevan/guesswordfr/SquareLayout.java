/*
 * LinearLayout that measures itself as a square whose side is the smaller of the offered width and
 * height.
 */
package com.garbevan.guesswordfr;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {


	public SquareLayout(Context context) {
		super(context);
	}

	@TargetApi(11)
	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// set our dimensions to the smallest size
		int size = width > height ? height : width;
		setMeasuredDimension(size, size);

		// the children should be square as well
		if (width > height) {
			widthMeasureSpec = heightMeasureSpec;
		}
		// Children are measured with the smaller side's spec in both directions. When the view is
		// offered 400 by 300, both specs become the 300 one, mode included.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
