// Stand-in for the Facebook SDK's GameRequestDialog: a request goes at once to the local player's friends
// (standin.LocalPlayer, none by default) and completes through the registered callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import standin.LocalPlayer;

public class GameRequestDialog {

	private static final AtomicLong nextRequestId = new AtomicLong(1);

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		final Result result = new Result(String.valueOf(nextRequestId.getAndIncrement()), LocalPlayer.friends());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onSuccess(result);
			}
		});
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}

		@Override
		public String toString() {
			return "request " + requestId + " to " + recipients;
		}
	}
}
