package com.zenravel.argos.ui.login;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.DebugHelper;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.base_url.BaseUrlPresenter;
import com.zenravel.argos.ui.installations.InstallationsActivity;
import com.zenravel.argos.ui.subscribers.list.SubscribersActivity;
import com.zenravel.argos.util.RegistroGcmAsyncTask;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.util.Util;
import com.zenravel.argos.util.WindowUtils;

/**
 * Esta es la pantalla de login.
 */
public class LoginActivity extends BaseFormActivity implements View.OnClickListener, LoginView {

	/**
	 * Declared but never set in this class.
	 */
	Application app;

	// Presenter
	private LoginPresenter presenter;

	// Views
    private EditText editEmailLogin;
	private EditText editPassLogin;
	private TextView tvEnter;
	private TextView tvForgotPass;
	private TextView tvRegister;
	private TextView tvInfoError;
	private ImageView imgConfigure;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so the base activity can get it through getPresenter.
		presenter = LoginPresenter.getInstance(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		// Esto es para el Gcm, el token.
		boolean gcmAvailable = Util.CheckPlayServices(this);
		// The push registration task runs only when Play Services is available, so devices without
		// it skip registration.
		if (gcmAvailable){
			RegistroGcmAsyncTask myTask = new RegistroGcmAsyncTask(this);
			myTask.execute();
		}
        // Esto es para poder soportar el translucent bar a partir de Lollipop.
        checkVersionForTranslucentStatusBar();
		// Si hay una actividad de depuración voy directamente a ella.
		if (DebugHelper.SHORTCUT_ACTIVITY != null){
			Intent intentDebug = new Intent(this, DebugHelper.SHORTCUT_ACTIVITY);
			startActivity(intentDebug);
			finish();
		}
		presenter.onCreateLogin(getIntent());

		// The installations load only when the intent carries extras.
		if(getIntent() != null && getIntent().getExtras() != null){
			String sCode = getIntent().getExtras().getString("code");
			// Si viene un código de 4 caracteres filtro las instalaciones por él.
			if (sCode != null && sCode.length() == 4){
				presenter.getInstallationsFiltered(sCode);
			} else {
				presenter.getInstallations();
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
		// Result unused; the call only ensures the shared settings singleton is built with the
		// application context.
		SharedSettings.getInstance(getBaseContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearErrors();
	}

	/**
	 * Busca las vistas y les establece sus listeners.
	 */
	private void findViews() {
		editEmailLogin = (EditText) findViewById(R.id.edit_email_login);
		editPassLogin = (EditText) findViewById(R.id.edit_pass_login);
		tvEnter = (TextView) findViewById(R.id.tv_enter);
		tvForgotPass = (TextView) findViewById(R.id.tv_forgot_pass);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvInfoError = (TextView) findViewById(R.id.tv_info_error_login);
        imgConfigure = (ImageView) findViewById(R.id.img_configure);

		tvEnter.setOnClickListener(this);
		tvForgotPass.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
        imgConfigure.setOnClickListener(this);
		
		editPassLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
        		if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(LoginActivity.this);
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

    /**
     * Para soportar el translucent bar a partir de Lollipop.
     */
    private void checkVersionForTranslucentStatusBar() {
        int currentVersion = Build.VERSION.SDK_INT;
        // The layout flags draw content under the status bar, and only API 21 and up get them.
        if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_enter:
				clearErrors();
				final String email = editEmailLogin.getText().toString().trim();
				// The password is trimmed as well, so leading or trailing spaces typed by the user
				// are never sent.
				final String pass = editPassLogin.getText().toString().trim();
				presenter.login(email, pass);
				break;
			case R.id.tv_forgot_pass:
				presenter.forgotPassResendMailButtonClick();
				break;
			case R.id.tv_register:
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(register);
				break;
            case R.id.img_configure:
                Intent configure = BaseUrlPresenter.newBaseUrlActivity(this);
                startActivity(configure);
                break;
			default: break;
		}
	}

	/**
	 * Muestra el último email válido.
	 * @param email El email.
	 */
	@Override
	public void setLastValidEmail(String email){
		editEmailLogin.setText(email);
	}

	/**
	 * Errores de validación en los campos.
	 * @param field
	 * @param error
	 */
	@Override
	public void onFieldValidationError(String field, String error) {
		// The keys are the server's field names; any other field is ignored and shows no error.
		switch (field) {
			case "Email1":
				onEmailValidationError(error);
				break;
			case "Passwd":
				onPasswordValidationError(error);
				break;
			default: break;
		}
	}

	public void onEmailValidationError(String error){
		// The activated state marks the field as the one in error; clearErrors in the base form is
		// expected to reset it.
		editEmailLogin.setActivated(true);
		tvInfoError.setText(error);
	}

	public void onPasswordValidationError(String error){
		editPassLogin.setActivated(true);
		tvInfoError.setText(error);
	}

	/**
	 * Cuando se realiza con éxito.
	 */
	@Override
	public void onSuccess() {
		clearErrors();

		// Paso la instalación única a la pantalla de instalaciones.
		if (presenter.uniqueInst != null){
			InstallationsActivity.uniqueInst = presenter.uniqueInst;
		}

        // Set before navigation so the subscribers screen knows it is opening after a fresh login.
        SubscribersActivity.firstTime = true;
		final Intent intent = new Intent(this, InstallationsActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Cuando no ha tenido éxito.
	 *
	 * @param errorType    The error type.
	 * @param errorMessage The error message.
	 */
	@Override
	public void onError(int errorType, String errorMessage) {
		// Type 0 writes to the general error line; type 1 replaces the forgot-password link text;
		// any other type shows nothing.
		switch(errorType){
			case 0: tvInfoError.setText(errorMessage); break;
			case 1: tvForgotPass.setText(errorMessage); break;
			default: break;
		}
	}

	@Override
	public void clearErrors() {
		// The default prompt is set back before the base form clears the field errors.
		tvInfoError.setText(R.string.enter_access_data);
		super.clearErrors();
	}

	/**
	 * Save not supported.
	 */
	@Override
	protected void onSave() {

	}

	@Override
	public void showValidationErrorsIntro(boolean show, String validationErrorsIntro) {

	}
}
