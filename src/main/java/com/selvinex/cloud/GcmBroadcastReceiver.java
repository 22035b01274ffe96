package com.selvinex.cloud;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcast and hands it to GcmIntentService under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
	{
		// Explicitly specify that GcmIntentService will handle the intent.
        Intent pushIntent = new Intent(context, GcmIntentService.class);
        // Put extras in the pushIntent.
        pushIntent.putExtra("pushData", intent.getExtras());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, pushIntent);
	}
}
