// Stand-in for the support library's WakefulBroadcastReceiver (support-v4 r7 does not have it): starts
// a service holding a partial wake lock, kept under an id put in the intent until the service
// hands the intent back to completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String WAKE_LOCK_ID = "wakefulReceiver.wakeLockId";
	/** A lock left unreleased ends by itself after this time. */
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;
	private static final HashMap<Integer, PowerManager.WakeLock> held = new HashMap<Integer, PowerManager.WakeLock>();
	private static int lastId;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (held) {
			int id = ++lastId;
			intent.putExtra(WAKE_LOCK_ID, id);
			ComponentName service = context.startService(intent);
			if (service != null) {
				PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.getClassName());
				lock.setReferenceCounted(false);
				lock.acquire(WAKE_LOCK_TIMEOUT);
				held.put(id, lock);
			}
			return service;
		}
	}

	public static boolean completeWakefulIntent(Intent intent) {
		synchronized (held) {
			PowerManager.WakeLock lock = held.remove(intent.getIntExtra(WAKE_LOCK_ID, 0));
			if (lock == null) {
				return false;
			}
			lock.release();
			return true;
		}
	}
}
