// Stand-in for the Facebook share dialog. Sharing needs the Facebook app and a signed-in account,
// neither is here: a valid share is reported as cancelled, unless a test called
// setNextShareSucceeds(true) before, then as a success. The result goes through the registered
// CallbackManager as an activity result for REQUEST_CODE.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;

    private static boolean nextSucceeds;
    private static ShareContent lastShown;
    private static int shareCount;

    private CallbackManager manager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        manager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        if (content == null) throw new FacebookException("Must provide non-null content to share");
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photos = (SharePhotoContent) content;
            if (photos.getPhotos().isEmpty()) throw new FacebookException("Must specify at least one Photo in SharePhotoContent.");
            for (SharePhoto p : photos.getPhotos()) {
                if (p.getBitmap() == null) throw new FacebookException("Cannot share a photo without a bitmap");
            }
        }
        lastShown = content;
        shareCount++;
        boolean ok = nextSucceeds;
        nextSucceeds = false;
        if (manager != null) {
            manager.onActivityResult(REQUEST_CODE, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    null);
        }
    }

    /** Test hook: make the next valid show() succeed (consumed by it). */
    public static void setNextShareSucceeds(boolean succeeds) {
        nextSucceeds = succeeds;
    }

    /** Test hook: content of the last valid show(), or null. */
    public static ShareContent getLastShownContent() {
        return lastShown;
    }

    /** Test hook: number of valid show() calls. */
    public static int getShareCount() {
        return shareCount;
    }

    /** Test hook: forget all of the above. */
    public static void reset() {
        nextSucceeds = false;
        lastShown = null;
        shareCount = 0;
    }
}
