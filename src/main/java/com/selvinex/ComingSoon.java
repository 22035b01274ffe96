/*
 * Shows a static placeholder screen whose top bar offers only a back button that finishes the
 * activity, and tracks the screen for analytics each time it resumes.
 */
package com.selvinex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.selvinex.application.Core;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;

public class ComingSoon extends Activity {
	
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_comingsoon);
		
		activity = this;
		
		TopActionbar topbar = (TopActionbar) findViewById(R.id.comingsoon_topbar);
		
        // Index 9 is hidden with INVISIBLE, which keeps its space in the bar, while 7 is shown for
        // the back button.
        topbar.setViewVisibility(9, View.INVISIBLE);
		
		topbar.setViewVisibility(7, View.VISIBLE);
		topbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topbar.setTopLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        Core.applyLanguage();
        // Tracked on every resume, so returning from another screen counts again.
        AppHelper.trackScreen("Coming Soon");
    }
	
}
