package com.selvinex.scheduler;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.selvinex.Home;
import com.selvinex.R;
import com.selvinex.util.AppHelper;

/**
 * This {@code IntentService} does the app's actual work. {@code SampleAlarmReceiver}
 * (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while
 * the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class SampleSchedulingService extends IntentService {

	public SampleSchedulingService() {
		super("SchedulingService");
	}
	
	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays true for race alarms, so only contract alarms are gated by an active contract.
		boolean contract = true;
		String push_text = intent.getStringExtra("push_text");
		String raceName = intent.getStringExtra("raceName");
		String stringName = intent.getStringExtra("stringName");
		boolean isContract = intent.getBooleanExtra("isContract", false);
		boolean notifications = AppHelper.getPreferences(getApplicationContext()).getBoolean("notifications_general", false);
		boolean races_notifications = AppHelper.getPreferences(getApplicationContext()).getBoolean("receiveRaces", false);
		if (isContract) {
			// A stored id of 0, or no stored id, counts as no contract; either a TV or a sponsor
			// contract is enough.
			boolean tvContract = (AppHelper.getPreferences(getApplicationContext()).getInt("tvContractId", 0) != 0);
			boolean sponsorContract = (AppHelper.getPreferences(getApplicationContext()).getInt("sponsorContractId", 0) != 0);
			contract = tvContract || sponsorContract;
		}
		
		// The preferences are checked again at delivery, because they may have been turned off
		// after the alarm was scheduled.
		if (notifications && races_notifications) {
			showNotification(push_text, isContract, contract, stringName, raceName);
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		SampleAlarmReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Posts a notification to the notification bar, unless it is a contract
	 * notification and no contract is active.
	 */
	private void showNotification(String push_text, boolean isContract, boolean contract, String stringName, String raceName) {
		
		// && binds tighter than ||, so this is true for every race alarm, and for a contract alarm
		// only when a contract exists.
		if (!isContract || isContract && contract) {
			
			// Create an explicit content Intent that starts the Main activity.
			Intent notificationIntent = new Intent(this, Home.class);
	
			// Construct a task stack.
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
	
			// Add the main Activity to the task stack as the parent.
			stackBuilder.addParentStack(Home.class);
	
			// Push the content Intent onto the stack.
			stackBuilder.addNextIntent(notificationIntent);
	
			// Get a PendingIntent containing the entire back stack.
			PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	
			// Set the notification content intent
			builder.setContentIntent(notificationPendingIntent);
			// 50 ms delay, then 50 ms of vibration. The light is on for 500 ms and off for 1000
			// ms.
			long[] pattern = {50, 50};
			builder.setVibrate(pattern)
			       .setLights(Color.DKGRAY, 500, 1000)
			       .setAutoCancel(true)
			       .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
			       .setSmallIcon(R.drawable.ic_notification_general)
			       .setContentTitle(getString(R.string.app_name));
	
			if (isContract) {
				builder.setContentText(push_text);
			} else {
				// Race text is rebuilt from the resource named in stringName, in the current
				// locale. An unknown name yields id 0, and getString then throws
				// Resources.NotFoundException.
				int stringResourceId = getResources().getIdentifier(stringName, "string", getPackageName());
				builder.setContentText(String.format(getString(stringResourceId), raceName));
			}

			// Get an instance of the NotificationManager service
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Build the notification and send it
			notificationManager.notify(5, builder.getNotification());
		}
	}
}
