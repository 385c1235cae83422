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
 * Esta pantalla permite recordar la contraseña.
 */
public class ForgotPassActivity extends BaseFormActivity implements LoginView, View.OnClickListener {

    // Presenter
    private LoginPresenter presenter;

    // Views
    private CustomEditText editEmailForgotpass;
    private TextView tvEnter;
    private TextView tvFormIntro;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base form can reach it through getPresenter.
        presenter = LoginPresenter.getInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        findViews();
        configureSecondLevelActivity();
        showSaveToolbarIcon(false);
        // fieldsEditsMap is the form's field map from the base class.
        editEmailForgotpass.configure(getString(R.string.email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_GO, fieldsEditsMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors are cleared on pause so they are not still showing when the user comes back.
        clearErrors();
    }

    /**
     * Busca las vistas y les establece sus listeners.
     */
    private void findViews() {
        editEmailForgotpass = (CustomEditText) findViewById(R.id.edit_email_forgotpass);
        tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvFormIntro = (TextView) findViewById(R.id.tv_form_intro);

        tvEnter.setOnClickListener(this);

        editEmailForgotpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the GO action triggers a submit; other editor actions are passed on by
                // returning false.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(ForgotPassActivity.this);
                    // Sends through the same click path as the button, so clearing errors and
                    // trimming the email happen in one place.
                    tvEnter.performClick();
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Get a reference to the presenter.
     *
     * @return The presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_enter:
                clearErrors();
                // The email is trimmed before being sent; no check is made here, and the presenter
                // handles an empty value.
                final String email = editEmailForgotpass.getText().toString().trim();
                presenter.recoverPass(email);
                break;
            default: break;
        }
    }

    @Override
    public void setLastValidEmail(String email) {

    }

    /**
     * Cuando se realiza con éxito.
     */
    @Override
    public void onSuccess() {
        clearErrors();
        editEmailForgotpass.setText("");
        // The intro text is replaced to confirm the mail was sent, and the field is cleared.
        tvFormIntro.setText(R.string.email_was_sent);
    }

    /**
     * Cuando falla la recuperación de la contraseña.
     *
     * @param errorType    The error type.
     * @param errorMessage The error message.
     */
    @Override
    public void onError(int errorType, String errorMessage) {
        // Shows the validation intro with no custom text, while the message itself appears as a
        // toast.
        showValidationErrorsIntro(true, null);
        toast(errorMessage);
    }

    /**
     * Save not supported.
     */
    @Override
    protected void onSave() {

    }

}
