// Stand-in for the Facebook SDK's FacebookCallback: how the login and dialog stand-ins report their outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
