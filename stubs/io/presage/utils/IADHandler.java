// Stand-in for the Presage (Ogury) ad SDK's IADHandler: how an ad request reports its outcome.
package io.presage.utils;

public interface IADHandler {

	void onAdFound();

	void onAdNotFound();

	void onAdClosed();
}
