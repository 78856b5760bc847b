// Stand-in for the Facebook share SDK: a hashtag attached to a share.
package com.facebook.share.model;

public final class ShareHashtag {
    private final String hashtag;

    ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String h) {
            hashtag = h;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
