/*
 * Builds a small rounded, translucent black badge holding an icon and a one-line label whose width
 * starts at zero, so at first only the icon shows. A touch-down on the collapsed badge measures
 * the label text and animates the badge and the label wider over 300 ms. Three seconds after that
 * animation ends, the badge animates back over 300 ms. A touch-down while expanded or collapsing
 * instead hands the link and tracking URLs to lw.a. The expanded flag on Badge is the only state
 * these paths share, and AdChoicesView just wraps one Badge titled "AdChoices".
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdChoicesView extends RelativeLayout
{
  private final Badge badge;

  /**
   * cornerRadii holds four dp radii, one per corner, in GradientDrawable order (top-left,
   * top-right, bottom-right, bottom-left). With fewer than four entries, Badge throws
   * ArrayIndexOutOfBoundsException.
   */
  public AdChoicesView(Context context, String linkUrl, String trackingUrl, float[] cornerRadii)
  {
    super(context);
    this.badge = new Badge(context, "AdChoices", linkUrl, cornerRadii, trackingUrl);
    addView(this.badge);
  }

  public static class Badge extends RelativeLayout
  {
    /**
     * True while the label is expanded or collapsing. A tap then opens the link instead of
     * expanding again.
     */
    boolean expanded = false;
    /**
     * Read once in the constructor; every dp size in the class is multiplied by its density.
     */
    final DisplayMetrics metrics;
    /**
     * Assigned near the end of the constructor; the touch handler and both animations read its
     * text size and layout params.
     */
    TextView labelView;
    private ImageView icon;
    private final String linkUrl;
    final String title;
    private final String trackingUrl;


    public Badge(Context context, String title, String linkUrl, float[] cornerRadii, String trackingUrl)
    {
      super(context);
      this.title = title;
      this.linkUrl = linkUrl;
      this.trackingUrl = trackingUrl;
      this.metrics = context.getResources().getDisplayMetrics();
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(Color.BLACK);
      // 178 of 255 is about 70% opacity.
      drawable.setAlpha(178);
      // setCornerRadii takes an x and a y radius per corner, so each dp value is scaled to pixels
      // and given twice. For example, 2dp at density 3 gives 6px.
      drawable.setCornerRadii(new float[] { cornerRadii[0] * this.metrics.density, cornerRadii[0] * this.metrics.density, cornerRadii[1] * this.metrics.density, cornerRadii[1] * this.metrics.density, cornerRadii[2] * this.metrics.density, cornerRadii[2] * this.metrics.density, cornerRadii[3] * this.metrics.density, cornerRadii[3] * this.metrics.density });
      setBackground(drawable);
      setOnTouchListener(new OnTouchListener()
      {
        public boolean onTouch(View view, MotionEvent event)
        {
          // Only ACTION_DOWN is consumed; every other action returns false.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (expanded)
            {
              // TextUtils.isEmpty also covers null, so with no link the tap is still consumed but
              // does nothing.
              if (!TextUtils.isEmpty(linkUrl))
              {
                lw.a(new lw(), getContext(), Uri.parse(linkUrl), trackingUrl);
              }
            }
            else
            {
              // Expand to reveal the label
              Paint paint = new Paint();
              paint.setTextSize(labelView.getTextSize());
              // The text's pixel width at the label's own text size, plus 4dp; for example, text
              // 40px wide at density 2 gives 48.
              final int labelWidth = Math.round(paint.measureText(title) + 4.0F * metrics.density);
              // On a first tap this is the collapsed width.
              final int startWidth = getWidth();
              // Set before the animation starts, so a second tap during expansion already counts
              // as expanded.
              expanded = true;
              Animation animation = new Animation()
              {
                protected void applyTransformation(float interpolatedTime, Transformation transformation)
                {
                  // The width grows from startWidth by labelWidth, and the label from 0.
                  int newWidth = (int)(startWidth + labelWidth * interpolatedTime);
                  // Setting the layout width and requesting layout on every frame is what actually
                  // resizes the badge; willChangeBounds returning true tells the animation
                  // framework the bounds change.
                  getLayoutParams().width = newWidth;
                  requestLayout();
                  // Example: startWidth 60 and labelWidth 48 at interpolatedTime 0.5 give a badge
                  // of 84 and a label of 24.
                  labelView.getLayoutParams().width = (newWidth - startWidth);
                  labelView.requestLayout();
                }

                public boolean willChangeBounds()
                {
                  return true;
                }
              };
              animation.setAnimationListener(new Animation.AnimationListener()
              {
                public void onAnimationEnd(Animation animation)
                {
                  // Collapse again after a delay
                  new Handler().postDelayed(new Runnable()
                  {
                    public void run()
                    {
                      // The collapse runs only if expanded is still set.
                      if (!expanded)
                        return;
                      Paint paint = new Paint();
                      paint.setTextSize(labelView.getTextSize());
                      // Recomputed from the same text and text size, so the shrink amount matches
                      // the expansion.
                      final int labelWidth = Math.round(paint.measureText(title) + 4.0F * metrics.density);
                      // With the example above this is 108.
                      final int startWidth = getWidth();
                      Animation animation = new Animation()
                      {
                        protected void applyTransformation(float interpolatedTime, Transformation transformation)
                        {
                          // Here startWidth is the expanded width. The width shrinks by labelWidth,
                          // and the label from labelWidth to 0.
                          int newWidth = (int)(startWidth - labelWidth * interpolatedTime);
                          getLayoutParams().width = newWidth;
                          requestLayout();
                          // This runs from labelWidth down to 0. With 108 and 48 at
                          // interpolatedTime 0.5, the badge is 84 and the label 24, as during
                          // expansion.
                          labelView.getLayoutParams().width = (newWidth - (startWidth - labelWidth));
                          labelView.requestLayout();
                        }

                        public boolean willChangeBounds()
                        {
                          return true;
                        }
                      };
                      animation.setAnimationListener(new Animation.AnimationListener()
                      {
                        public void onAnimationEnd(Animation animation)
                        {
                          // Cleared only after the collapse finishes, so taps during it still open
                          // the link.
                          expanded = false;
                        }

                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        public void onAnimationStart(Animation animation)
                        {
                        }
                      });
                      animation.setDuration(300L);
                      animation.setFillAfter(true);
                      startAnimation(animation);
                    }
                  }
                  , 3000L);
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationStart(Animation animation)
                {
                }
              });
              animation.setDuration(300L);
              animation.setFillAfter(true);
              startAnimation(animation);
            }

            return true;
          }

          return false;

        }
      });
      // The parameter is replaced by the view's own context, which the icon below is built with.
      context = getContext();
      icon = new ImageView(context);
      icon.setImageBitmap(ll.a(lk.IC_AD_CHOICES));
      addView(icon);
      // The icon is 16dp square.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(16.0F * this.metrics.density), Math.round(16.0F * this.metrics.density));
      params.addRule(ALIGN_PARENT_LEFT);
      params.addRule(CENTER_VERTICAL, TRUE);
      // Margins are 4dp on the left and 2dp on the other sides, so the icon ends 20dp from the
      // left edge.
      params.setMargins(Math.round(4.0F * this.metrics.density), Math.round(2.0F * this.metrics.density), Math.round(2.0F * this.metrics.density), Math.round(2.0F * this.metrics.density));
      icon.setLayoutParams(params);
      labelView = new TextView(getContext());
      addView(labelView);
      params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // A width of 0 keeps the label hidden until the first expansion; WRAP_CONTENT here only
      // supplies the height.
      params.width = 0;
      // 20dp is the icon's 4dp left margin plus its 16dp width, so the label starts just right of
      // the icon.
      params.leftMargin = (int)(20.0F * this.metrics.density);
      params.addRule(ALIGN_PARENT_LEFT);
      params.addRule(CENTER_VERTICAL, TRUE);
      labelView.setLayoutParams(params);
      labelView.setSingleLine();
      labelView.setText(title);
      // setTextSize(float) takes scaled pixels (sp).
      labelView.setTextSize(10.0F);
      labelView.setTextColor(-4341303);
      // 20dp matches the label's left margin, so the collapsed badge is never narrower than the
      // space in front of the label.
      setMinimumWidth(Math.round(20.0F * this.metrics.density));
      setMinimumHeight(Math.round(18.0F * this.metrics.density));
    }


  }

}
