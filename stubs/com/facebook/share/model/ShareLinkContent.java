// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook share SDK, not available here).
// Nothing is shared, so the builder keeps nothing.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
