// Stand-in for the in-app billing service interface (IInAppBillingService, obfuscated as a_2), with its
// Stub (a_3). It is the same service as com.inapp.billing.api.BillingService, under the obfuscated names
// that the ticket shop calls: getBuyIntent and getPurchases lead to the plain names. standin.LocalBilling
// answers it.
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.inapp.billing.api.BillingService;

public interface a_2 extends IInterface, BillingService {

	/** getSkuDetails(apiVersion, packageName, type, skusBundle) */
	Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** getBuyIntent(apiVersion, packageName, sku, type, developerPayload) */
	default Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException {
		return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
	}

	/** getPurchases(apiVersion, packageName, type, continuationToken) */
	default Bundle a(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	/** consumePurchase(apiVersion, packageName, purchaseToken) */
	int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** Stub: the service's binder on its side. */
	abstract class a_3 extends Binder implements a_2 {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public a_3() {
			attachInterface(this, DESCRIPTOR);
		}

		/** asInterface(IBinder): the service behind a binder of this process, or null. */
		public static a_2 a(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof a_2 ? (a_2) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
