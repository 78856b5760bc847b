// Stand-in for the Facebook share SDK: shared photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    SharePhotoContent(List<SharePhoto> photos, ShareHashtag tag) {
        super(tag);
        this.photos = Collections.unmodifiableList(new ArrayList<>(photos));
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag tag;

        public Builder addPhoto(SharePhoto p) {
            if (p != null) photos.add(p);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag t) {
            tag = t;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos, tag);
        }
    }
}
