/*
 * Shows the team's news as a list that grows as the user scrolls. NewsTask requests a page, and
 * its result arrives as a GET_NEWS broadcast in newsReceiver. addNews appends the page to news and
 * advances newsOffset, and a new adapter is set over the whole list. onScroll asks for the next
 * page at the bottom of the list while no request is pending and the last page was full, using the
 * loading flag and newsOffset. Taps open the screen named by each item's targetType, or the
 * important-news dialog for an important item newer than the stored one.
 */
package com.selvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.NewsAdapter;
import com.selvinex.api2.NewsTask;
import com.selvinex.application.Core;
import com.selvinex.build.ServerEnvironment;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.data.Countries;
import com.selvinex.util.AppHelper;
import com.selvinex.util.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class News extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Element behind the last dialog opened from the list, set together with lastAction.
	 */
	private HashMap<String, Object> selectedNews;
	private Activity activity;
	private ListView newsList;
	/**
	 * Every item received so far, in arrival order; each result appends to it and builds a new
	 * adapter over the same list.
	 */
	private ArrayList<HashMap<String, Object>> news = new ArrayList<HashMap<String,Object>>();
	/**
	 * True from a NewsTask request until its success or error callback, so onScroll does not start
	 * another request meanwhile.
	 */
	private boolean loading;
	/**
	 * Set in onPause; onResume registers the receiver again only when it is true.
	 */
	private boolean paused;
	private ProgressDialog loadingDialog;
	private TopActionbar topBar;
	/**
	 * Screen height in pixels, used as the top offset when the scroll position is restored.
	 */
	private int listHeight;
	private int initialOffset = -1;
	
	private String authToken;
	/**
	 * Either long or click, matching the gesture that opened the last dialog.
	 */
	private String lastAction;
	private String teamName;

	private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHandler.handleResult(activity, intent, 200, new ResultHandler.ResultCallback() {
				
				@Override
				public void onSuccess(Context context, Intent intent) {
					
					ArrayList<HashMap<String, Object>> newData = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("news");
					
					// The scroll listener is removed while the adapter is replaced and restored
					// after loading is cleared, so scroll events caused by the rebuild are not
					// handled.
					newsList.setOnScrollListener(null);
					
					// Count of items before this page, which is also the index of the page's first
					// new row.
					int oldOffset = newsOffset;
					addNews(newData);
					
					// Past ten items the list is scrolled to index oldOffset + 1, placed
					// listHeight pixels from the top, instead of restarting at the first row;
					// after 10 items and a page of 10 more, this is index 11.
					if(news.size() > 10){
						newsList.setAdapter(new NewsAdapter(activity, news));
						newsList.setSelectionFromTop(oldOffset + 1, listHeight);
					} else {
						newsList.setAdapter(new NewsAdapter(activity, news));
					}
					
					loading = false;
					
					newsList.setOnScrollListener(News.this);
					
					newsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
							HashMap<String, Object> element = news.get(index);
							selectedNews = element;
							lastAction = "long";
							AppHelper.showNewsDialog(activity, element);
							// Consumed, so the item click does not also open the news target.
							return true;
						}
					});
					
					newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
							
							HashMap<String, Object> element = news.get(index);
							
							// newsType, targetType and targetData must be Strings and newsId an
							// Integer; isImportant must be a Boolean because it is unboxed below.
							String type = (String) element.get("newsType"); 
							String targetType = (String) element.get("targetType");
							String targetData = (String) element.get("targetData");
							int newsId = (Integer) element.get("newsId");
							
							
							AppHelper.logVerbose("SelviNex", "type: " + type);
							AppHelper.logVerbose("SelviNex", "targetType: " + targetType);
							AppHelper.logVerbose("SelviNex", "targetData: " + targetData);
							AppHelper.logVerbose("SelviNex", "post: " + element);
							
							// Id of the last important news stored in preferences, or 0 when none
							// is stored.
							int lastNews = AppHelper.getPreferences(activity).getInt("lastImportant", 0);
							
							// An important item newer than that id opens the important-news dialog
							// instead of its target; older ones go on to the target switch.
							if((Boolean) element.get("isImportant") && newsId > lastNews){
								AppHelper.logInfo("SelviNex", "important");
								selectedNews = element;
								lastAction = "click";
								AppHelper.showImportantNews(activity, element);							
							} else {
								// targetData is stripped of quotes and square brackets before use,
								// so a value such as ["42"] becomes 42 for the integer parses.
								switch(targetType){
									case "carUpgrade":
										Intent carUpgradeDetails = new Intent(activity, com.selvinex.CarItemUpgrade.class);
										carUpgradeDetails.putExtra("upgradeType", targetData.replace("\"", "").replace("[", "").replace("]", ""));
										startActivity(carUpgradeDetails);
										break;
									case "AFFILIATE":
										Intent teamDetails = new Intent(activity, com.selvinex.ViewOtherTeam.class);
										teamDetails.putExtra("teamId", Integer.parseInt(targetData.replace("\"", "").replace("[", "").replace("]", "")));
										startActivity(teamDetails);
										break;
									case "team":
										Intent team = new Intent(activity, com.selvinex.StaffInfo.class);
										startActivity(team);
										break;
									case "auctionDetails":
										Intent auctionDetails = new Intent(activity, com.selvinex.AuctionDetails.class);
										auctionDetails.putExtra("staffId", Integer.parseInt(targetData.replace("\"", "").replace("[", "").replace("]", "")));
										startActivity(auctionDetails);
										break;
									case "hqUpgrade":
										Intent hq = new Intent(activity, com.selvinex.BuildingUpgrade.class);
										hq.putExtra("upgradeType", targetData.replace("\"", "").replace("[", "").replace("]", ""));
										startActivity(hq);
										break;
									case "teamInfo":
										Intent otherTeam = new Intent(activity, com.selvinex.ViewOtherTeam.class);
										otherTeam.putExtra("teamId", Integer.parseInt(targetData.replace("\"", "").replace("[", "").replace("]", "")));
										startActivity(otherTeam);
										break;
									case "finances":
										Intent finances = new Intent(activity, com.selvinex.Finances.class);
										startActivity(finances);
										break;
									// An empty target does nothing.
									case "":
										break;
									case "calendar":
										Intent calendar = new Intent(activity, com.selvinex.Calendar.class);
										startActivity(calendar);
										break;
									default:
										// Unknown targets show their fields in a toast only on
										// Beta or Alpha servers; on any other server the tap does
										// nothing.
										if (Countries.server == ServerEnvironment.Beta || Countries.server == ServerEnvironment.Alpha){
											Toast.makeText(activity, "type: " + type + " targetType: " + targetType + " data: " + targetData, Toast.LENGTH_SHORT).show();
										}
										break;
								}
							}	
						}
					});
					loadingDialog.dismiss();
				}
				
				@Override
				public void onError(Context context, int code, AlertDialog.Builder alertDialog) {
					// The error dialog is still shown; the next scroll may ask for the page again.
					loadingDialog.dismiss();
					loading = false;
				}
			});
		}
	};

	/**
	 * Number of items received so far, sent as the offset of the next NewsTask; addNews sets it to
	 * -1 when a page comes back empty, which stops onScroll from asking for more.
	 */
	private int newsOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_news);
		
		Core.getTracker();
		
		activity = this;
		
		// Screen height, used later by setSelectionFromTop in the receiver.
		listHeight = getWindowManager().getDefaultDisplay().getHeight();

		authToken = AppHelper.getPreferences(activity).getString("authToken", "dummy");
		teamName = AppHelper.getPreferences(activity).getString("teamName", "dummy");
		
		loadingDialog = LoadingDialog.showProgress(activity, getString(R.string.loading_progress));
		loadingDialog.setCancelable(false);
		
		topBar = (TopActionbar) findViewById(R.id.newsTopBar);
		
		topBar.setAutoscroll(true);

		// top bar views are addressed by numeric id
		topBar.setViewVisibility(7, View.VISIBLE);
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		topBar.setViewVisibility(4, View.GONE);

		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewText(5, getString(R.string.news_title));

		topBar.setViewVisibility(8, View.VISIBLE);
		topBar.setViewVisibility(3, View.VISIBLE);
		topBar.setViewText(3, teamName.toUpperCase());
		
		topBar.setTopInfoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity, getString(R.string.info_news));
			}
		});
		
		newsList = (ListView) findViewById(R.id.newsList);
		
		IntentFilter intentFilter = new IntentFilter("com.selvinex.GET_NEWS");
		// Registered before the first request so that its broadcast can reach the receiver; on API
		// 33 and later it is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(newsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(newsReceiver, intentFilter);
		}

		// The first page is requested without an offset, and loading is set until its answer
		// arrives.
		new NewsTask(activity, authToken).execute();
		loading = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered while paused; the paused flag tells onResume to register it again.
		unregisterReceiver(newsReceiver);
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("News");
		
		// onCreate has registered the receiver already; it is registered again only after a pause,
		// so each news broadcast is delivered once.
		if (paused) {
			IntentFilter intentFilter = new IntentFilter("com.selvinex.GET_NEWS");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(newsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(newsReceiver, intentFilter);
			}
			// A page still loading was answered while the receiver was unregistered, so it is asked
			// for again; otherwise the loading dialog and flag would stay.
			if (loading) {
				new NewsTask(activity, authToken, newsOffset).execute();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing is requested before the first page arrives (offset 0) or after an empty page
		// (offset -1).
		if(newsOffset > 0){
			// An item count that is a multiple of ten means the last page was full, so more may
			// exist: offsets 10 and 20 continue, while 27 stops.
			boolean add = newsOffset % 10 == 0;
			// True once the last row is visible: with 20 items, 6 visible and the first visible at
			// 14, 20 - 6 <= 14.
			boolean loadMore = totalItemCount - visibleItemCount <= firstVisibleItem;
			
			if(!loading){
				if(loadMore && add){
					new NewsTask(activity, authToken, newsOffset).execute();
					Toast.makeText(activity, getString(R.string.loading_progress), Toast.LENGTH_SHORT).show();
					
					loading = true;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Appends a page and counts each item into newsOffset; an empty page sets newsOffset to -1 and
	 * leaves news unchanged.
	 */
	private void addNews(ArrayList<HashMap<String, Object>> elements){
		if(elements.size() == 0){
			newsOffset = -1;
		} else {
			for (int i=0; i<elements.size(); i++) {
				news.add(elements.get(i));
				newsOffset ++;
			}	
		}
	}
}
