/*
 * Builds and shows two styled ProgressDialog variants from static helpers: one with a message and
 * no way to close it, and one with a message, heavy dimming behind it and a close icon. Each
 * helper shows the dialog first, then inflates its own layout and swaps it in as the content. It
 * returns the showing dialog so the caller can dismiss it.
 */
package com.selvinex.customcomponents;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinex.R;

public class LoadingDialog extends Dialog {

    protected LoadingDialog() {
        super(null);
    }

    /**
     * The returned dialog has no close control of its own, so the caller must dismiss it when the
     * work ends.
     */
    public static ProgressDialog showProgress(Context mActivity, String message) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // show() comes before setContentView so the inflated layout replaces the content the
        // dialog sets up on first show, rather than being overwritten by it.
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.cc_trm_progress,
                null);
        final TextView textView = (TextView) ll
                .findViewById(R.id.cc_trm_progress_message);
        textView.setText(message);
        dialog.setContentView(ll);
        return dialog;
    }

    public static ProgressDialog showInfoDialog(final Context mActivity, String message) {
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // We dim from api 14+
            dialog.getWindow().setDimAmount(0.9f);
        } else {
            // Older releases get full dimming plus the blur flag instead of the 0.9 dim.
            WindowManager.LayoutParams attributes =dialog.getWindow().getAttributes();
            attributes.dimAmount = 1.0f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().setAttributes(attributes);
        }
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.cc_trm_info_dialog,
                null);
        // This layout must also define cc_trm_progress_message, because the message view is looked
        // up by the same id in both helpers.
        final TextView textView = (TextView) ll
                .findViewById(R.id.cc_trm_progress_message);
        ImageView close = (ImageView) ll
                .findViewById(R.id.cc_trm_progress_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        textView.setText(message);
        dialog.setContentView(ll);
        return dialog;
    }

}
