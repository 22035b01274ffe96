// Stand-in for the helmet renderer the standings list calls (no library is served for it): shows the
// helmet picture that the value carries, a Base64 PNG as the server sends it (helmetPNG).
package com.helmet.render;

import android.widget.ImageView;

import com.selvinex.util.AppHelper;

public class HelmetRenderer {

	/** Shows the helmet in the view; no value leaves the view empty. */
	public static void render(ImageView view, String helmet) {
		if (helmet == null || helmet.isEmpty()) {
			view.setImageDrawable(null);
			return;
		}
		view.setImageBitmap(AppHelper.decodeBase64Bitmap(helmet));
	}
}
