/*
 * Screen for changing a subscriber's numeric PIN. It reads the current PIN, the new PIN and its
 * repeat from three masked fields and hands them to PinChangePresenter, which validates and sends
 * them, then calls back onSuccess or reports field errors. The presenter must exist before the
 * base onCreate runs, and it must receive the launch intent after the views are bound. Tapping the
 * enter text and pressing Go on the last field both go through onClick. The forgot text asks the
 * presenter to start PIN recovery.
 */
package com.zenravel.argos.ui.subscribers.pin_change;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.util.WindowUtils;
import com.zenravel.argos.view.CustomEditText;

public class PinChangeActivity extends BaseFormActivity implements PinChangeView, View.OnClickListener {

    private CustomEditText editOldPin, editNewPin, editNewPinRepeat;
    private PinChangePresenter presenter;

    private TextView tvForgot, tvEnter;

    private void findViews() {
        editOldPin = (CustomEditText) findViewById(R.id.edit_old_pin);
        editNewPin = (CustomEditText) findViewById(R.id.edit_new_pin);
        editNewPinRepeat = (CustomEditText) findViewById(R.id.edit_new_pin_repeat);
        tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvForgot = (TextView) findViewById(R.id.tv_forgot_pin);

        tvEnter.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        // Go on the repeat field hides the keyboard and simulates a tap on tvEnter, so keyboard
        // submit and button submit share the same onClick path. Any other action returns false, so
        // the system handles it normally.
        editNewPinRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(PinChangeActivity.this);
                    tvEnter.performClick();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getPresenter() already returns a non-null
        // presenter while the base class's onCreate runs.
        presenter = PinChangePresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_change);

        // Views are looked up only after setContentView. Before that, findViewById would return
        // null and the listener setup would fail.
        findViews();
        configureToolbar();
        configureEditTexts();

        presenter.onCreate(getIntent());
    }

    private void configureEditTexts() {
        // The number class with the password variation gives a digit keypad and masked input for
        // all three PIN fields.
        int passwordInputType =
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        editOldPin.configure(getString(R.string.current_pin), passwordInputType,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editNewPin.configure(getString(R.string.new_pin), passwordInputType,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editNewPinRepeat.configure(getString(R.string.new_pin_confirm), passwordInputType,
                EditorInfo.IME_ACTION_GO, fieldsEditsMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearErrors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modal_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_close) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onSave() {
        /*Empty block*/
    }

    @Override
    public BasePresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_enter:

                // Errors from the previous attempt are cleared before the new one is validated, so
                // only messages for the current input remain.
                clearErrors();

                // Values are trimmed, so surrounding spaces do not count toward the presenter's
                // minimum length check.
                String oldPin = editOldPin.getText().toString().trim();
                String newPin = editNewPin.getText().toString().trim();
                String newPinRepeat = editNewPinRepeat.getText().toString().trim();

                presenter.onUpdatePinClick(oldPin, newPin, newPinRepeat);
                break;
            case R.id.tv_forgot_pin:
                presenter.forgotPinClick();
                break;
        }
    }

    @Override
    public void onSuccess() {
        toast(R.string.updated);
        clearErrors();
        finish();

    }

    @Override
    public void onError(int errorType, String errorMessage) {
        /*Empty BLOCK*/
    }
}
