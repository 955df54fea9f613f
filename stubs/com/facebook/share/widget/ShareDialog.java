// Stand-in for com.facebook.share.widget.ShareDialog (Facebook share SDK, not available here). Shows nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public static void show(Activity activity, ShareLinkContent shareContent) {
    }
}
