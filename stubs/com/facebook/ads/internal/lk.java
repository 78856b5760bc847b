// Stand-in for an Audience Network internal: names of the built-in icons.
package com.facebook.ads.internal;

public enum lk {
    IC_AD_CHOICES
}
