// Stand-in for an Audience Network internal: the base view group of the AdChoices view.
package com.facebook.ads.internal;

import android.content.Context;
import android.widget.RelativeLayout;

public class qv extends RelativeLayout {
    public qv(Context context) {
        super(context);
    }
}
