/*
 * Shows a promo code prompt as an AlertDialog inside a support DialogFragment, with a text field
 * and confirm and skip buttons. The host activity acts as the listener and is captured when the
 * fragment attaches. Each button passes the fragment itself back, so the host can read the entered
 * code through getPromoCode.
 */
package com.selvinex.customcomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selvinex.R;

public class PromoCodeDialog extends DialogFragment {

    private PromoCodeListener listener;

    private EditText promoCodeInput;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement PromoCodeListener fails here with a
            // ClassCastException naming the activity, so the problem shows at attach time rather
            // than at the first button press.
            listener = (PromoCodeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement ProDialogListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cc_pro_dialog, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        // The field is only set here, so getPromoCode works once the dialog has been created, as
        // it has by the time either button callback runs.
        promoCodeInput = (EditText) dialogView.findViewById(R.id.prodialog_promocode);

        // Add action buttons
        builder
                .setPositiveButton(getString(R.string.confirm).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPromoConfirmed(PromoCodeDialog.this);
                    }
                })
                .setNegativeButton(getString(R.string.skip).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPromoSkipped(PromoCodeDialog.this);
                    }
                });

        return builder.create();
    }

    public String getPromoCode() {
        return promoCodeInput.getText().toString();
    }

    public interface PromoCodeListener {
        void onPromoSkipped(DialogFragment dialog);
        void onPromoConfirmed(DialogFragment dialog);
    }

}
