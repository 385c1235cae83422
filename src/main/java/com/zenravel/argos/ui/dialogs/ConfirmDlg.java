/*
 * Shows a confirmation dialog: tapping OK runs a delete action on the presenter passed in, chosen
 * by its runtime type, then closes the dialog, while Cancel only closes it. The views are looked
 * up only in onCreate, which runs when the dialog is first shown, so show it before calling the
 * set_ methods. Call setPresenter before OK is tapped, or OK will only dismiss.
 */
package com.zenravel.argos.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.invitations.list.InvitationsPresenter;
import com.zenravel.argos.ui.my_account.MyAccountPresenter;
import com.zenravel.argos.ui.subscribers.list.SubscribersPresenter;

public class ConfirmDlg extends Dialog implements
        android.view.View.OnClickListener {

    public Activity myActivity;
    private TextView tv_OK, tv_CANCEL, tv_title, tv_description, tv_code;
    private ImageView img_icon;
    private BasePresenter myBasePresenter;

    /**
     * Index passed on to the list presenters' delete calls; MyAccountPresenter's branch ignores
     * it.
     */
    private int positionIndex;

    public ConfirmDlg(Activity activity) {
        super(activity);
        this.myActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or findViewById returns null and the
        // listener calls fail.
        setContentView(R.layout.dialog_confimation);

        tv_OK = (TextView) findViewById(R.id.tv_confirm_ok);
        tv_CANCEL = (TextView) findViewById(R.id.tv_confirm_cancel);
        tv_title = (TextView) findViewById(R.id.tv_confirm_title);
        tv_description = (TextView) findViewById(R.id.tv_confirm_description);
        tv_code = (TextView) findViewById(R.id.tv_confirm_code);
        img_icon = (ImageView) findViewById(R.id.confirm_dlg_icon);

        // Only these two views use this listener, so onClick's default branch is not reached by
        // them.
        tv_OK.setOnClickListener(this);
        tv_CANCEL.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_ok:
                // Run the delete action of whichever presenter opened this dialog
                if(myBasePresenter != null) {
                     // The type checks run in order and at most one matches, so a
                     // SubscribersPresenter with position 3 calls deleteSubscriberFromPosition(3).
                     // A presenter of any other type runs no action.
                     if(myBasePresenter instanceof  SubscribersPresenter){
                         SubscribersPresenter subsPres = (SubscribersPresenter) myBasePresenter;
                         subsPres.deleteSubscriberFromPosition(positionIndex);
                     } else if(myBasePresenter instanceof InstallationsPresenter){
                         InstallationsPresenter instPres = (InstallationsPresenter) myBasePresenter;
                         instPres.deleteInstallationFromPosition(positionIndex);
                     } else if(myBasePresenter instanceof InvitationsPresenter){
                        InvitationsPresenter invPres = (InvitationsPresenter) myBasePresenter;
                        invPres.onDeleteInvitationButtonClick(positionIndex);
                     } else if(myBasePresenter instanceof MyAccountPresenter){
                         MyAccountPresenter myAccPres = (MyAccountPresenter) myBasePresenter;
                         myAccPres.deleteUser();
                     }
                }
                // Dismiss runs whether or not an action ran, including when no presenter was set.
                dismiss();
                break;
            case R.id.tv_confirm_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Stores the presenter and index read when OK is tapped; calling it again replaces both.
     */
    public void setPresenter(BasePresenter pres, int pos){
        myBasePresenter = pres;
        positionIndex = pos;
    }

    public void set_Description(int id) {
        // setText(int) treats id as a string resource id, and tv_description is null until
        // onCreate has run.
        tv_description.setText(id);
    }
    public void set_Title(int id) {
        tv_title.setText(id);
    }
    public void set_Code(String code) {
        tv_code.setText(code);
    }
    /**
     * Takes a drawable resource id.
     */
    public void set_Icon(int iconRes) {
        img_icon.setImageResource(iconRes);
    }
}
