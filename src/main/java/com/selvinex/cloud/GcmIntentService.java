package com.selvinex.cloud;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.selvinex.Home;
import com.selvinex.R;
import com.selvinex.util.AppHelper;

/**
 * Turns each push into a status bar notification. IntentService runs onHandleIntent on a worker
 * thread, one intent at a time.
 */
public class GcmIntentService extends IntentService
{
    public GcmIntentService()
    {
        super("SelviNex IntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	// Get the push data bundle.
        Bundle bundle = (Bundle)intent.getParcelableExtra("pushData");
        
        String text = bundle.getString("contentText");
        // message is only logged. The notification shows contentText.
        String message = bundle.getString("message");
        
        // Generate the notification.
        showNotification(text);
        
        AppHelper.logInfo("SelviNex", "text: " + text);
        AppHelper.logInfo("SelviNex", "message: " + message);
        
        // Release the wake lock provided by the GcmBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Generates the notification and shows it to the user.
     * 
     * @param text The message text.
     */
    private void showNotification(String text)
    {
    	// Create an intent for the activity that should be shown
        // when the notification is clicked from the user. In this
        // case show the Home activity.
        Intent intent = new Intent(this, Home.class);
        
        // Build the back stack for the Home activity.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.from(this);
        taskStackBuilder.addParentStack(Home.class);
        taskStackBuilder.addNextIntent(intent);
        
        // Get the pending intent from the task stack builder.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Set the notification properties using the notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification_general);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentIntent(pendingIntent);
        builder.setVibrate(new long[] { 50L, 50L });
        builder.setLights(Color.DKGRAY, 500, 1000);
        builder.setAutoCancel(true);
        // The notification is posted under the fixed id 5, so each new push replaces the previous
        // notification instead of adding another.
        builder.setContentText(text);
        
        // Get a reference to the notification manager.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Generate the notification.
        notificationManager.notify(5, builder.getNotification());
    }
}
