// Stand-in for the in-app billing helper (IabHelper, obfuscated as a_2): setup binds the billing service
// as the app's ticket shop does, and succeeds only when a billing service answers the bind (none does on
// this machine unless a test registers standin.LocalBilling for it).
package com.a.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class a_2 {

	/** OnIabSetupFinishedListener */
	public interface b_2 {
		void a(com.a.a.a.a.b_2 result);
	}

	private static final int BILLING_UNAVAILABLE = 3;

	private final Context context;
	private ServiceConnection connection;

	/** The public key would check the store's signatures; this helper checks none. */
	public a_2(Context context, String base64PublicKey) {
		this.context = context;
	}

	/** startSetup(listener) */
	public void a(final b_2 listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (com.a.a.a.a_2.a_3.a(binder) != null)
					listener.a(new com.a.a.a.a.b_2(0, "setup successful"));
				else
					listener.a(new com.a.a.a.a.b_2(BILLING_UNAVAILABLE, "billing service unavailable on device"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.a(new com.a.a.a.a.b_2(BILLING_UNAVAILABLE, "billing service unavailable on device"));
		}
	}

	/** dispose() */
	public void a() {
		if (connection != null)
			context.unbindService(connection);
		connection = null;
	}
}
