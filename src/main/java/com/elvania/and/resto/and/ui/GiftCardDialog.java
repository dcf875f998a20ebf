/*
 * Collects a gift card code that the user either types or scans with QRCodeScannerActivity. A scan
 * result under request code 556 fills the input through its "gcCode" extra. Proceed rejects a
 * blank entry, strips the spaces and hands the code to the host activity's GiftCardListener. The
 * dialog can't be cancelled by Back or by an outside touch, so only Proceed or Cancel closes it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

/**
 * The MenuCallback methods at the end are empty, so this dialog ignores every menu event.
 */
public class GiftCardDialog extends DialogFragment implements MenuCallback {

    EditText cardInput;
    View rootView;

    /**
     * Set in onAttach from the host activity. It stays null when the host is not a
     * GiftCardListener, and Proceed would then throw.
     */
    GiftCardListener listener;

    public interface GiftCardListener{
        void onCardCodeEntered(String code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code sent by the scan button; any other request or a cancelled scan
        // leaves the input as it was.
        if(requestCode == 556 && Activity.RESULT_OK==resultCode){
            cardInput.setText(data.getStringExtra("gcCode"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // A ClassCastException from a host that is not a GiftCardListener is swallowed here.
            listener = (GiftCardListener) activity;
        }catch (Exception e){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent; the dialog window receives the returned root.
        rootView = inflater.inflate(R.layout.popup_gccode_new, null);
        rootView.findViewById(R.id.btnScanQRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRCodeScannerActivity.class);
                intent.setAction("getcode");
                startActivityForResult(intent, 556);
            }
        });

        rootView.findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String giftCardCode = cardInput.getText().toString();
                // On a blank code the dialog stays open and the error text is shown instead.
                if(AppUtil.isBlank(giftCardCode)){
                    TextView txtViewError = (TextView) rootView.findViewById(R.id.txtViewError);
                    txtViewError.setVisibility(View.VISIBLE);
                    txtViewError.setText("Please enter your Gift Card Number or Scan Gift Card.");
                    return;
                }
                // The dialog is dismissed first, and then every space is removed before the code
                // goes out, so "1234 5678" arrives as "12345678".
                dismiss();
                giftCardCode = giftCardCode.replaceAll(" ","");
                listener.onCardCodeEntered(giftCardCode);
            }
        });

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closes the soft keyboard left open by the text field.
                AppUtil.hideKeyboard(getActivity());
            }
        });

        cardInput = (EditText)rootView.findViewById(R.id.editTxtGCCode);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Together with setCancelable(false), this makes outside taps and the Back key leave the
        // dialog open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // requestFeature must run before the window gets any content, which holds here because
        // onCreateDialog runs before the view is attached.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onMenuSelected(int tabIndex, int itemNumber, int quantity) {}
    @Override
    public void onOrderClearConfirmed(boolean boolValue) {}
    @Override
    public void onMenuEvent(String phoneNumber, String offerType) {}
}
