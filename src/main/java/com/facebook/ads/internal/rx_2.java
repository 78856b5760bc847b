package com.facebook.ads.internal;

import android.content.Context;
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

public class rx_2 extends qv
{
  private final a_2 a;

  public rx_2(Context context, String linkUrl, String trackingUrl, float[] cornerRadii)
  {
    super(context);
    this.a = new a_2(context, "AdChoices", linkUrl, cornerRadii, trackingUrl);
    addView(this.a);
  }

  public static class a_2 extends RelativeLayout
  {
    /**
     * g is true while the label is expanded or collapsing. A tap then opens the link instead of
     * expanding again.
     */
    boolean g = false;
    final DisplayMetrics d;
    TextView f;
    private ImageView e;
    private final String b;
    final String a;
    private final String c;


    public a_2(Context context, String title, String linkUrl, float[] cornerRadii, String trackingUrl)
    {
      super(context);
      this.a = title;
      this.b = linkUrl;
      this.c = trackingUrl;
      this.d = context.getResources().getDisplayMetrics();
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(-16777216);
      drawable.setAlpha(178);
      // cornerRadii needs at least four dp values. Each one is doubled into an x/y pair, in the
      // order top-left, top-right, bottom-right, bottom-left. Example: 2dp at density 3 is 6px.
      drawable.setCornerRadii(new float[] { cornerRadii[0] * this.d.density, cornerRadii[0] * this.d.density, cornerRadii[1] * this.d.density, cornerRadii[1] * this.d.density, cornerRadii[2] * this.d.density, cornerRadii[2] * this.d.density, cornerRadii[3] * this.d.density, cornerRadii[3] * this.d.density });
      lg.a(this, drawable);
      setOnTouchListener(new OnTouchListener()
      {
        public boolean onTouch(View view, MotionEvent event)
        {
          // Only ACTION_DOWN (0) is consumed; every other action returns false.
          if (event.getAction() == 0) {
            if (g)
            {
              if (!TextUtils.isEmpty(b))
              {
                lw.a(new lw(), getContext(), Uri.parse(a_2.this.b), c);
              }
            }
            else
            {
              // Expand to reveal the label
              Paint localPaint = new Paint();
              localPaint.setTextSize(f.getTextSize());
              // Target label width is text width plus 4dp. Example: 60px text at density 2 gives
              // 68.
              final int i = Math.round(localPaint.measureText(a) + 4.0F * d.density);
              final int j = getWidth();
              // g is set before the animation starts, so a second tap during expansion already
              // counts as expanded.
              g = true;
              Animation localAnimation = new Animation()
              {
                protected void applyTransformation(float interpolatedTime, Transformation transformation)
                {
                  // (i + j - j) is just i. The width grows from j to j + i, and the label grows
                  // from 0 to i.
                  int newWidth = (int)(j + (i + j - j) * interpolatedTime);
                  getLayoutParams().width = newWidth;
                  requestLayout();
                  f.getLayoutParams().width = (newWidth - j);
                  f.requestLayout();
                }

                public boolean willChangeBounds()
                {
                  return true;
                }
              };
              localAnimation.setAnimationListener(new Animation.AnimationListener()
              {
                public void onAnimationEnd(Animation animation)
                {
                  // Collapse again after a delay
                  new Handler().postDelayed(new Runnable()
                  {
                    public void run()
                    {
                      // Skips the collapse if the label has already been collapsed.
                      if (!g)
                        return;
                      Paint localPaint = new Paint();
                      localPaint.setTextSize(f.getTextSize());
                      final int i = Math.round(localPaint.measureText(a) + 4.0F * d.density);
                      final int j = getWidth();
                      Animation localAnimation = new Animation()
                      {
                        protected void applyTransformation(float interpolatedTime, Transformation transformation)
                        {
                          // Here j is the expanded width. The width shrinks to j - i, and the
                          // label shrinks from i to 0.
                          int newWidth = (int)(j + (j - i - j) * interpolatedTime);
                          getLayoutParams().width = newWidth;
                          requestLayout();
                          f.getLayoutParams().width = (newWidth - (j - i));
                          f.requestLayout();
                        }

                        public boolean willChangeBounds()
                        {
                          return true;
                        }
                      };
                      localAnimation.setAnimationListener(new Animation.AnimationListener()
                      {
                        public void onAnimationEnd(Animation animation)
                        {
                          // g is cleared only after the collapse finishes, so taps during it still
                          // open the link.
                          g = false;
                        }

                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        public void onAnimationStart(Animation animation)
                        {
                        }
                      });
                      localAnimation.setDuration(300L);
                      localAnimation.setFillAfter(true);
                      startAnimation(localAnimation);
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
              localAnimation.setDuration(300L);
              localAnimation.setFillAfter(true);
              startAnimation(localAnimation);
            }

            return true;
          }

          return false;

        }
      });
      context = getContext();
      e = new ImageView(context);
      e.setImageBitmap(ll.a(lk.IC_AD_CHOICES));
      addView(e);
      // The icon is 16dp square. Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(16.0F * this.d.density), Math.round(16.0F * this.d.density));
      params.addRule(9);
      params.addRule(15, -1);
      params.setMargins(Math.round(4.0F * this.d.density), Math.round(2.0F * this.d.density), Math.round(2.0F * this.d.density), Math.round(2.0F * this.d.density));
      e.setLayoutParams(params);
      f = new TextView(getContext());
      addView(f);
      params = new RelativeLayout.LayoutParams(-2, -2);
      // The label starts at zero width, so only the icon shows until the first tap. Its 20dp left
      // margin (4dp margin plus 16dp icon) places the text right of the icon.
      params.width = 0;
      params.leftMargin = (int)(20.0F * this.d.density);
      params.addRule(9);
      params.addRule(15, -1);
      f.setLayoutParams(params);
      f.setSingleLine();
      f.setText(a);
      f.setTextSize(10.0F);
      f.setTextColor(-4341303);
      // A 20dp minimum width fits the 16dp icon plus its 4dp left margin.
      setMinimumWidth(Math.round(20.0F * this.d.density));
      setMinimumHeight(Math.round(18.0F * this.d.density));
    }


  }

}
