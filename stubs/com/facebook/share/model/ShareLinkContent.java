// Stand-in for the Facebook SDK's ShareLinkContent: a link post with title, description, image and address.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final String title;
    private final String description;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    /** The setters carry the obfuscated names the app calls. */
    public static final class Builder {
        private String title;
        private String description;
        private Uri imageUrl;
        private Uri contentUrl;

        /** setContentTitle. */
        public Builder e(String title) {
            this.title = title;
            return this;
        }

        /** setContentDescription. */
        public Builder d(String description) {
            this.description = description;
            return this;
        }

        /** setImageUrl. */
        public Builder b(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** setContentUrl. */
        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
