// Stand-in for the Facebook share SDK: one photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * Bitmap only here, where the SDK's SharePhoto can also take an image URL.
     */
    private final Bitmap bitmap;

    SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap b) {
            bitmap = b;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
