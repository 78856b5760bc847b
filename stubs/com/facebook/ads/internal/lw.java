// Stand-in for an Audience Network internal: opens an ad link in the browser. There is no ad
// server here, so the tracking URL is only kept (lastTrackingUrl) and never fetched.
package com.facebook.ads.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class lw {
    public static String lastTrackingUrl;

    /** Returns whether an activity was found for the link. */
    public static boolean a(lw opener, Context context, Uri uri, String trackingUrl) {
        lastTrackingUrl = trackingUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
