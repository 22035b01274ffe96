/*
 * Routes a result Intent either to a success callback or to an error dialog, by comparing an
 * integer resultCode extra against the code the caller expects. On failure it builds an
 * AlertDialog whose message and Cancel behaviour depend on the code. It then lets the callback
 * decide whether to show the dialog and adjust the builder first. ResultCallback supplies
 * do-nothing defaults, so callers override only the hooks they need.
 */
package com.selvinex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selvinex.R;

public class ResultHandler {
    public static void handleResult(final Activity activity, Intent intent, int expectedResultCode, ResultCallback callback) {
        // A missing extra reads as 0, which is handled as an unknown error unless the caller
        // expects 0.
        int resultCode = intent.getIntExtra("resultCode", 0);
        AppHelper.logDebug("resultCode = " + resultCode);
        if (resultCode == expectedResultCode) {
            callback.onSuccess(activity, intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // By default Cancel finishes the activity; the cases for -1, -2 and -9 replace this
            // button so Cancel only dismisses the dialog and the user stays on the screen.
            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            switch (resultCode) {
                case -1:
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(activity.getString(R.string.no_connection));
                    break;
                case -2:
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(activity.getString(R.string.connection_timeout));
                    break;
                case -9:
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(activity.getString(R.string.general_updating_servers));
                    break;
                // Codes 0, 400 and any unlisted code show the unknown error text, and 401 shows
                // the session expired text; all of these keep the Cancel that finishes the
                // activity.
                case 0:
                    builder.setMessage(activity.getString(R.string.unknown_error));
                    break;
                case 400:
                    builder.setMessage(activity.getString(R.string.unknown_error));
                    break;
                case 401:
                    builder.setMessage(activity.getString(R.string.session_expired));
                    break;
                default:
                    builder.setMessage(activity.getString(R.string.unknown_error));
                    break;
            }
            // onError runs before show, so it can change the message or buttons; for example a -2
            // result with 200 expected shows the timeout text unless the callback alters it or
            // shouldShowError returns false.
            if (callback.shouldShowError(activity, resultCode)) {
                callback.onError(activity, resultCode, builder);
                builder.show();
            }
        }
    }

    public static class ResultCallback {
        public void onSuccess(Context context, Intent resultIntent){ }
        public void onError(Context context, int resultCode, AlertDialog.Builder builder){ }
        public boolean shouldShowError(Context context, int resultCode){
            return true;
        }
    }
}
