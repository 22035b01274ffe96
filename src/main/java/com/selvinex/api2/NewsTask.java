/*
 * Fetches one page of the news feed, starting at a given offset, and broadcasts it as a list of
 * item maps in a GET_NEWS intent. fetchNews does all of this on the background thread. It sends
 * the token, offset and language and stores the reply in response. parseNews then turns
 * payload.news into maps before the broadcast.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.selvinex.application.Core;
import com.selvinex.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches news feed paged data.
 */
public class NewsTask extends AsyncTask<Void, Void, Void>
{
	
	private Context	context;
	private String	authToken;
	/**
	 * Paging start, sent as a string. The two-argument constructor leaves it at 0, the first page.
	 */
	private int		offset	= 0;

	private Map<String, Object>	response;

	public NewsTask()
	{

	}

	public NewsTask(Context context, String authToken)
	{
		super();

		this.context = context;
		this.authToken = authToken;
	}

	public NewsTask(Context context, String authToken, int offset)
	{
		super();

		this.context = context;
		this.authToken = authToken;
		this.offset = offset;
	}

	@Override
	protected Void doInBackground(Void... v)
	{
		return fetchNews(v);
	}

	protected Void fetchNews(Void... v)
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("authToken", authToken);
		// For example, offset 20 is sent as "20".
		params.put("offset", Integer.toString(offset));
		params.put("language", Core.locale.getLanguage());

		response = ApiRequests.sendRequest(context, "getNews", params);

		//Parsing
		int resultCode = (int) response.get("result");
		Intent intent = new Intent("com.selvinex.GET_NEWS");
		intent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
		{
			intent.putExtra("news", parseNews());
		}

		context.sendBroadcast(intent);
		return null;
	}

	private ArrayList<HashMap<String, Object>> parseNews()
	{
		JSONObject payload = (JSONObject) response.get("payload");

		ArrayList<HashMap<String, Object>> newsList =
				new ArrayList<HashMap<String, Object>>();

		try
		{
			JSONArray newsArray = payload.getJSONArray("news");

			for (int i = 0; i < newsArray.length(); i++)
			{
				HashMap<String, Object> news = new HashMap<>();
				JSONObject newsObject = newsArray.getJSONObject(i);

				news.put("newsDate", newsObject.getString("newsDate"));
				news.put("newsType", newsObject.getString("newsType"));
				// The server's content key is stored under newsContent.
				news.put("newsContent", newsObject.getString("content"));
				news.put("targetType", newsObject.getString("targetType"));
				news.put("targetData", newsObject.getString("targetData"));
				news.put("newsId", newsObject.getInt("newsId"));
				// Any nonzero flag counts as important: 1 or 2 give true, and 0 gives false.
				news.put("isImportant", newsObject.getInt("isImportant") != 0);

				// Items are added one at a time, so a bad entry ends the loop and keeps the items
				// before it.
				newsList.add(news);
			}
		}
		catch (JSONException e)
		{
			Log.e("SelviNex", "Error while getting news.");
			e.printStackTrace();
		}

		return newsList;
	}
}
