/*
 * Shows the settings menu as a non-cancelable alert dialog that lists option strings, with a Close
 * button to leave it. The options pass through the fragment arguments from newInstance to
 * onCreate, and onCreateDialog builds the list from them. The position of a tapped row picks what
 * happens: the password screen, the email screen or logout.
 */
package com.zenravel.argos.ui.settings_menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.ui.login.LoginPresenter;
import com.zenravel.argos.ui.settings_menu.update_email.UpdateEmailActivity;
import com.zenravel.argos.ui.settings_menu.update_pass.UpdatePassActivity;

public class SettingsMenuDialog extends DialogFragment implements
        TextView.OnEditorActionListener, DialogInterface.OnShowListener, AdapterView.OnItemClickListener {
    /**
     * Key under which newInstance stores the options and onCreate reads them back.
     */
    private static final String ARG_MENU_OPTIONS_ARRAY = "arg_menu_options_array";
    private ListView listSettingsMenu;
    private SettingsMenuAdapter adapter;
    private String[] options;

    public SettingsMenuDialog() {
        // Required empty public constructor
    }

    /**
     * Keeping the options in the arguments, not only in a field, lets them be read again when the
     * fragment is recreated.
     */
    public static SettingsMenuDialog newInstance(String[] options) {
        SettingsMenuDialog dialog = new SettingsMenuDialog();
        Bundle args = new Bundle();
        args.putStringArray(ARG_MENU_OPTIONS_ARRAY, options);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Dialog buttons can only be fetched once the dialog is shown, which is why this runs as a
     * show listener.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        final AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; onCreateDialog runs after this and hands the
        // options to the adapter.
        options = getArguments().getStringArray(ARG_MENU_OPTIONS_ARRAY);
        // Back presses and taps outside the dialog are ignored.
        setCancelable(false);


    }

    private void findViews(View layout) {
        listSettingsMenu = (ListView) layout.findViewById(R.id.list_settings_menu);

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), R.layout.dialog_settings_menu, null);

        findViews(layout);

        adapter = new SettingsMenuAdapter(getContext(), options);
        listSettingsMenu.setAdapter(adapter);
        listSettingsMenu.setOnItemClickListener(this);

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(getString(R.string.settings));
        ab.setView(layout);

        // A null listener still lets the Close button dismiss the dialog.
        ab.setNegativeButton(R.string.close, null);

        Dialog dialog = ab.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME done action dismisses the dialog and consumes the event; other actions return
        // false so that default handling runs.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            acceptAndDismiss();
            return true;
        }
        return false;
    }

    private void acceptAndDismiss() {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map by index: 1 opens password change, 2 opens email change and 4 logs out. Other
        // rows do nothing, so the order of the options array must match these positions.
        switch (position){
            case 1:
                startActivity(new Intent(getActivity(), UpdatePassActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), UpdateEmailActivity.class));
                break;
            case 4:
                logout();
                break;
            default:
        }
    }

    private void logout() {
        // commit writes the token removal synchronously, before the login screen starts. The host
        // activity is then finished, so pressing back does not return to it.
        App.getPrefs(getContext()).edit().remove(App.SHARED_TOKEN).commit();
        getActivity().startActivity(LoginPresenter.newLoginActivity(getContext()));
        getActivity().finish();
    }
}
