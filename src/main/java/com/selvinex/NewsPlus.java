/*
 * Applies the stored app language before inflating the news layout and again on every resume, so a
 * language change made while this screen was in the background shows when it returns.
 */
package com.selvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvinex.application.Core;

public class NewsPlus extends Activity {

	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_news_plus);
		activity = this;
		
		Intent intent = getIntent();
		intent.getStringExtra("newsDate");
		intent.getStringExtra("newsType");
		intent.getStringExtra("newsText");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
	}
	
}
