/*
 * Screen that sends an address and value pair to a subscriber's configuration through
 * ProgramPresenter, with a second action that triggers a JRI update. The presenter is created
 * before the base onCreate and is given the launch intent after the views are bound. On a
 * successful apply the presenter calls onSuccess, which shows a toast and closes the screen.
 */
package com.zenravel.argos.ui.subscribers.program;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.view.CustomEditText;

public class ProgramActivity extends BaseFormActivity
        implements ProgramView, View.OnClickListener {

    private CustomEditText editAddress, editValue;
    private ProgramPresenter presenter;

    private TextView tvApply, tvJRI;

    private void findViews() {
        editAddress = (CustomEditText) findViewById(R.id.edit_p_address);
        editValue = (CustomEditText) findViewById(R.id.edit_p_value);
        tvApply = (TextView) findViewById(R.id.tv_apply);
        tvJRI = (TextView) findViewById(R.id.tv_jri_update);
        tvApply.setOnClickListener(this);
        tvJRI.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created first so that getPresenter() already returns it while super.onCreate runs.
        presenter = ProgramPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_subscriber);

        findViews();
        configureToolbar();
        configureEditTexts();

        presenter.onCreate(getIntent());
    }

    private void configureEditTexts() {
        // Both fields accept plain text and use Next. No editor action listener is set here, so
        // submitting means tapping tvApply.
        int normalInputType = InputType.TYPE_CLASS_TEXT;
        editAddress.configure(getString(R.string.address), normalInputType,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editValue.configure(getString(R.string.value_for_address), normalInputType,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Field errors are cleared whenever the screen is paused, so they are gone when it
        // returns.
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
            case R.id.tv_apply:

                String addrr = editAddress.getText().toString().trim();
                String val = editValue.getText().toString().trim();

                // Empty or whitespace-only input in either field is ignored silently. For example,
                // address "12" with a blank value sends nothing and shows no error.
                if (addrr.length() > 0 && val.length() > 0) {
                    presenter.onSetConfig(addrr, val);
                }
                break;
            case R.id.tv_jri_update:
                // Needs no field input, because the presenter uses the account code from the
                // launch intent.
                presenter.onUpdateJRI();
                break;
        }
    }

    @Override
    public void onSuccess() {

        // A toast outlives the activity, so the confirmation stays visible after finish returns
        // the user to the previous screen.
        Toast.makeText(this, R.string.command_processed, Toast.LENGTH_LONG).show();
        clearErrors();
        finish();

    }

    @Override
    public void onError(int errorType, String errorMessage) {
        /*Empty block*/
    }
}
