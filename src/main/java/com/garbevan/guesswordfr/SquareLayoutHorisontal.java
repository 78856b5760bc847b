/*
 * Measures like SquareLayout: the view takes the smaller of the offered width and height as both
 * sides, and its children are measured square.
 */
package com.garbevan.guesswordfr;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayoutHorisontal extends LinearLayout {  

	   public SquareLayoutHorisontal(Context context)  {  
	      super(context);  
	   }  
	  
	   @TargetApi(11)  
	   public SquareLayoutHorisontal(Context context, AttributeSet attrs,   int defStyle) {  
	      super(context, attrs, defStyle);  
	   }  
	  
	   public SquareLayoutHorisontal(Context context, AttributeSet attrs) {  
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
	      if(width > height) {
			  widthMeasureSpec = heightMeasureSpec;
		  }
	      // Passes one spec for both dimensions: the height spec when the view is wider than tall,
	      // otherwise the width spec. For example, 300 wide by 500 tall gives the children a 300
	      // square spec.
	      super.onMeasure(widthMeasureSpec, widthMeasureSpec);  
	   }  
  
	}
