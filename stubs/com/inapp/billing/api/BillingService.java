// Stand-in for the in-app billing service (IInAppBillingService, API 3) under its plain method names, as the
// ticket list calls it. com.a.a.a.a_2 is the same service under its obfuscated names and extends this one;
// standin.LocalBilling answers both.
package com.inapp.billing.api;

import android.os.Bundle;
import android.os.RemoteException;

public interface BillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;
}
