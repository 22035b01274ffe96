// Stand-in for the Facebook SDK's ShareDialog: sharing completes at once; nothing is posted anywhere.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public ShareDialog(Activity activity) {
	}

	public void show(ShareLinkContent content) {
	}
}
