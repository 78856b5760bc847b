// Stand-in for the Facebook share SDK: what every shared content has (a hashtag).
package com.facebook.share.model;

public abstract class ShareContent {
    private final ShareHashtag hashtag;

    ShareContent(ShareHashtag hashtag) {
        this.hashtag = hashtag;
    }
}
