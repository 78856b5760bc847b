// Stand-in for an Audience Network internal: sets a view's background.
package com.facebook.ads.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public class lg {
    public static void a(View view, Drawable background) {
        view.setBackground(background);
    }
}
