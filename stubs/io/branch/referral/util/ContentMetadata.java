// Stand-in for io.branch.referral.util.ContentMetadata (Branch SDK, not available here). The link is
// made without it, so it keeps nothing.
package io.branch.referral.util;

public class ContentMetadata {
    public ContentMetadata addCustomMetadata(String key, String value) {
        return this;
    }
}
