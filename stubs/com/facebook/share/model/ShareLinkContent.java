// Stand-in for the Facebook share SDK: a shared link.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    /**
     * Unlike the SDK class, no getter reads the URL or hashtag back.
     */
    private final Uri contentUrl;

    ShareLinkContent(Uri url, ShareHashtag tag) {
        super(tag);
        contentUrl = url;
    }

    public static final class Builder {
        private Uri url;
        private ShareHashtag tag;

        public Builder setContentUrl(Uri u) {
            url = u;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag t) {
            tag = t;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(url, tag);
        }
    }
}
