/*
 * Dialog fragment that asks for one line of text and has accept and cancel buttons. configure and
 * setEditInputType store the title, message, listener and input type, which onCreateDialog reads
 * when it builds the AlertDialog, so they must be set before the dialog is created. Accept, or the
 * keyboard's Done action, hides the keyboard, passes the text to onAccept and dismisses. Cancel,
 * back or an outside tap report onCancel.
 */
package com.zenravel.argos.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.util.WindowUtils;

public class EditTextDialog extends DialogFragment implements TextView.OnEditorActionListener{

    private EditTextDialogListener listener;
    private EditText edit;
    private String title;
    private String message;
    /**
     * Stays 0 unless setEditInputType runs before onCreateDialog.
     */
    private int inputType;

    public interface EditTextDialogListener{
        void onCancel();
        void onAccept(String value);
    }

    public static EditTextDialog newInstance() {
        EditTextDialog dialog = new EditTextDialog();
        return dialog;
    }

    public void configure(String title, String message, EditTextDialogListener listener){

        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    public void setEditInputType(int inputType){
        this.inputType = inputType;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View layout = View.inflate(getActivity(), R.layout.dialog_edittext, null);
        edit = (EditText) layout.findViewById(R.id.edit_dialog);
        edit.setInputType(inputType);

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

        // A null title or message leaves that part out of the dialog.
        if(title != null) {
            ab.setTitle(title);
        }

        if(message != null) {
            ab.setMessage(message);
        }

        ab.setView(layout);

        ab.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WindowUtils.hideSoftKeyboard(getDialog());
                acceptAndDismiss();
            }
        });

        // The listener is null-checked because configure may never have been called.
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WindowUtils.hideSoftKeyboard(getDialog());

                if(listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Lets the keyboard's Done action accept without pressing the button.
        edit.setOnEditorActionListener(this);
        WindowUtils.showSoftKeyboard(getContext(), getView());

        return ab.create();
    }

    /**
     * Back or a tap outside the dialog cancels it as the cancel button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;

        // Other actions return false, which leaves them to the EditText's default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {

            acceptAndDismiss();
            handled = true;
        }

        return handled;
    }

    /**
     * The listener is optional. Without one, the entered text is discarded and the dialog still
     * closes.
     */
    private void acceptAndDismiss(){

        WindowUtils.hideSoftKeyboard(getDialog());

        if(listener != null) {
            listener.onAccept(edit.getText().toString());
        }

        dismiss();
    }
}
