/*
 * Shows a change-password form with three password fields and an update button, and passes the
 * trimmed values to UpdatePassPresenter. onCreate builds the presenter before calling
 * super.onCreate, then inflates the layout, binds the views and configures the fields. Tapping the
 * update view and pressing Go on the repeat field both lead to onSave. onSave clears earlier
 * errors and asks the presenter to validate and submit. Results come back through the
 * UpdatePassView callbacks, and onError shows its message as a toast.
 */
package com.zenravel.argos.ui.settings_menu.update_pass;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.util.WindowUtils;
import com.zenravel.argos.view.CustomEditText;

public class UpdatePassActivity extends BaseFormActivity implements UpdatePassView, View.OnClickListener {

    private CustomEditText editOldPass;
    private CustomEditText editNewPass;
    private CustomEditText editNewPassRepeat;
    private TextView tvUpdate;

    private UpdatePassPresenter presenter;

    private void findViews() {
        editOldPass = (CustomEditText) findViewById(R.id.edit_old_pass);
        editNewPass = (CustomEditText) findViewById(R.id.edit_new_pass);
        editNewPassRepeat = (CustomEditText) findViewById(R.id.edit_new_pass_repeat);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvUpdate.setOnClickListener(this);

        // Keyboard "go" action on the last field submits the form
        editNewPassRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is consumed. Other actions return false, so the default
                // editor handling still runs for them.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(UpdatePassActivity.this);
                    // Going through performClick sends the keyboard path through onClick as well,
                    // so both paths end in the same onSave.
                    tvUpdate.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added. Returning true without calling super skips the superclass's menu
        // setup.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is assigned before super.onCreate, so getPresenter already returns it if
        // the base class asks during its own onCreate.
        presenter = UpdatePassPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_update_pass);

        // Must follow setContentView. Before the layout is inflated, findViewById finds nothing,
        // and registering the listeners would fail.
        findViews();
        configureSecondLevelActivity();
        configureEditTexts();
    }

    private void configureEditTexts() {
        // The repeat field gets Go where the other two get Next; all three register in fieldsEditsMap
        // so field errors can find them.
        editOldPass.configure(getString(R.string.current_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editNewPass.configure(getString(R.string.new_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editNewPassRepeat.configure(getString(R.string.new_pass_confirm), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_GO, fieldsEditsMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause stops field errors from an earlier submit still showing when the
        // screen returns.
        clearErrors();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                onSave();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSave() {
        // Clearing first means only errors from this attempt stay visible.
        clearErrors();
        // Trimming means a password made only of spaces reaches the presenter as an empty string
        // and fails its length check.
        String oldPass = editOldPass.getText().toString().trim();
        String newPass = editNewPass.getText().toString().trim();
        String newPassRepeat = editNewPassRepeat.getText().toString().trim();
        presenter.updatePass(oldPass, newPass, newPassRepeat);
    }

    @Override
    public void onSuccess() {
        // Only errors are cleared here; the toast and finish happen in the presenter's success
        // callback.
        clearErrors();
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        toast(errorMessage);
    }
}
