// Stand-in for an Audience Network internal: makes an icon bitmap. The real artwork is not here;
// each icon is a small solid placeholder.
package com.facebook.ads.internal;

import android.graphics.Bitmap;

public class ll {
    public static final int SIZE = 16;

    public static Bitmap a(lk icon) {
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFC3C3C3);
        return b;
    }
}
