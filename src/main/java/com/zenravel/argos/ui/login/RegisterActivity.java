/*
 * Collects an email, a password and its repetition, and hands the trimmed values to
 * LoginPresenter.register. The presenter answers through the LoginView callbacks: onSuccess clears
 * the errors and closes the screen, while onError shows the message in the validation-errors
 * intro. The Go key on the last field submits the form the same way as the enter text does.
 */
package com.zenravel.argos.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.util.WindowUtils;
import com.zenravel.argos.view.CustomEditText;

/**
 * Esta pantalla permite registrar una cuenta nueva.
 */
public class RegisterActivity extends BaseFormActivity implements LoginView, View.OnClickListener {

    // Presenter
    private LoginPresenter presenter;

    // Views
    private CustomEditText editEmail;
    private CustomEditText editPass;
    private CustomEditText editPassRepeat;
    private TextView tvEnter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getPresenter already returns it while the base class runs
        // its own creation steps.
        presenter = LoginPresenter.getInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be found before configureEditTexts, which calls configure on them.
        findViews();
        configureSecondLevelActivity();
        showSaveToolbarIcon(false);
        configureEditTexts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Error messages shown on the form are cleared whenever the screen leaves the foreground.
        clearErrors();
    }

    /**
     * Busca las vistas y les establece sus listeners.
     */
    private void findViews() {
        editEmail = (CustomEditText) findViewById(R.id.edit_email_register);
        editPass = (CustomEditText) findViewById(R.id.edit_pass_register);
        editPassRepeat = (CustomEditText) findViewById(R.id.edit_pass_repeat_register);
        tvEnter = (TextView) findViewById(R.id.tv_enter);

        tvEnter.setOnClickListener(this);

        // Only IME_ACTION_GO, the action configureEditTexts gives the repeat field, is handled
        // here. It hides the keyboard and goes through tvEnter's click, so onClick and onSave run.
        // Any other action returns false and keeps its default handling.
        editPassRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(RegisterActivity.this);
                    tvEnter.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void configureEditTexts() {
        // Both password fields share this masked text type. The email and first password fields
        // move focus on with Next, while the repeat field ends with Go so that the listener in
        // findViews can submit.
        int passType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        editEmail.configure(getString(R.string.email),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editPass.configure(getString(R.string.password), passType, EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editPassRepeat.configure(getString(R.string.password_repeat), passType, EditorInfo.IME_ACTION_GO, fieldsEditsMap);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter:
                onSave();
                break;
            default: break;
        }
    }

    @Override
    protected void onSave() {
        // Old errors are cleared before the new attempt, so only the presenter's latest answer is
        // shown.
        clearErrors();
        // All three values are trimmed, so leading and trailing spaces are also dropped from the
        // passwords before they reach the presenter.
        String email = editEmail.getText().toString().trim();
        String pass = editPass.getText().toString().trim();
        String passRepeat = editPassRepeat.getText().toString().trim();
        presenter.register(email, pass, passRepeat);
    }

    @Override
    public void setLastValidEmail(String email) {

    }

    /**
     * The account was created; the interactor tells the user that a validation mail was sent.
     */
    @Override
    public void onSuccess() {
        clearErrors();
        finish();
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // errorType is not read here: both kinds of error go to the validation-errors intro.
        showValidationErrorsIntro(true, errorMessage);
    }
}
