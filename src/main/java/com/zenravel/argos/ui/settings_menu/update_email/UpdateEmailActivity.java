/*
 * Collects a new email twice and hands both to UpdateEmailPresenter, which validates them and
 * performs the update. Tapping the update text and pressing the keyboard's Go action on the repeat
 * field both end in onSave. onSave clears old errors, trims the inputs and calls updateEmail.
 * Problems come back as field validation errors, or through onError as a toast.
 */
package com.zenravel.argos.ui.settings_menu.update_email;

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

/**
 * UpdateEmail activity
 */
public class UpdateEmailActivity extends BaseFormActivity implements UpdateEmailView, View.OnClickListener {

	private UpdateEmailPresenter presenter;
	private CustomEditText editEmail;
	private CustomEditText editEmailRepeat;
	private TextView tvUpdate;


	private void findViews(){

		editEmail = (CustomEditText) findViewById(R.id.edit_email);
		editEmailRepeat = (CustomEditText) findViewById(R.id.edit_email_repeat);

		tvUpdate = (TextView) findViewById(R.id.tv_update);
		tvUpdate.setOnClickListener(this);

		editEmailRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only Go, the action configured for this field, is consumed; other actions keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					WindowUtils.hideSoftKeyboard(UpdateEmailActivity.this);

					// Routes through onClick, so the keyboard path and the tap path share onSave.
					tvUpdate.performClick();

					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		presenter = UpdateEmailPresenter.getNewInstance(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_update_email);
		findViews();
		configureSecondLevelActivity();
		configureEditTexts();
	}

	private void configureEditTexts() {

		// Both fields receive fieldsEditsMap. The first uses Next to move on, and the second uses
		// Go, which the listener in findViews catches.
		editEmail.configure(
				getString(R.string.new_email)
				, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				, EditorInfo.IME_ACTION_NEXT
				, fieldsEditsMap);

		editEmailRepeat.configure(
				getString(R.string.new_email_confirm)
				, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				, EditorInfo.IME_ACTION_GO
				, fieldsEditsMap);

	}

	@Override
	protected void onPause() {
		super.onPause();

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
		clearErrors();

		String email = editEmail.getText().toString().trim();
		String emailRepeat = editEmailRepeat.getText().toString().trim();

		presenter.updateEmail(email, emailRepeat);

	}



	@Override
	public void onSuccess() {
		clearErrors();

	}


	@Override
	public void onError(int errorType, String errorMessage) {
		toast(errorMessage);
	}

}
