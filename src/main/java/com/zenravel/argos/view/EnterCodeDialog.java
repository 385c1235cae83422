/*
 * Adds to the edit-text dialog a static factory that creates and returns a new instance.
 */
package com.zenravel.argos.view;

import android.content.Context;

public class EnterCodeDialog extends EditTextDialog{

    public static EnterCodeDialog showDialog(Context context, EditTextDialogListener listener){

        EnterCodeDialog enterCodeDialog = new EnterCodeDialog();
        return enterCodeDialog;
    }
}
