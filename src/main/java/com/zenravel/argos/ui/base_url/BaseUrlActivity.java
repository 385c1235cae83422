/*
 * Lets the user view and change the app's stored server base URL and port. On create, the activity
 * hands itself to BaseUrlPresenter, which reads the stored URL and calls fillForm to fill the two
 * fields. The enter button, or the keyboard's Go action on the port field, sends the trimmed field
 * texts back to the presenter, which validates them, saves the URL and finishes the activity.
 * Validation errors come back through the BaseUrlView callbacks.
 */
package com.zenravel.argos.ui.base_url;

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

public class BaseUrlActivity extends BaseFormActivity implements BaseUrlView, View.OnClickListener {

    private BaseUrlPresenter presenter;

    private CustomEditText editUrl, editPort;
    private TextView tvEnter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, so getPresenter() already returns it if
        // the base class asks for it during its own setup.
        presenter = BaseUrlPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_url);
        // Views must be found before configureEditTexts uses them and before the presenter's
        // fillForm writes into them.
        findViews();
        configureToolbar();
        configureEditTexts();

        // Runs last, because it calls fillForm, which needs both edit fields in place.
        presenter.onCreate(getIntent());
    }

    @Override
    protected void onSave() {

    }

    private void findViews() {
        editUrl = (CustomEditText) findViewById(R.id.edit_url);
        editPort = (CustomEditText) findViewById(R.id.edit_port);

        tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvEnter.setOnClickListener(this);

        // Go on the port field submits the form just as a tap on the enter button does.
        editPort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    WindowUtils.hideSoftKeyboard(BaseUrlActivity.this);
                    tvEnter.performClick();
                    handled = true;
                }
                // Returning false for any other action leaves it to the default editor handling.
                return handled;
            }
        });

    }

    private void configureEditTexts() {
        // Both fields are registered in fieldsEditsMap, and the presenter's "url" and "port" field
        // errors appear to be matched against it.
        editUrl.configure(getString(R.string.base_url), InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);

        // The phone keypad is used for digits; nothing here limits the text to digits, so the
        // presenter's port check must catch non-numeric input.
        editPort.configure(getString(R.string.port), InputType.TYPE_CLASS_PHONE,
                EditorInfo.IME_ACTION_GO, fieldsEditsMap);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stale validation errors are cleared so they are not shown on return.
        clearErrors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modal_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter:
                // Old errors are cleared first so only the result of this submit is shown.
                clearErrors();

                String url, port;
                url = editUrl.getText().toString().trim();
                port = editPort.getText().toString().trim();

                // An empty URL here resets the server to the default rather than failing
                // validation.
                presenter.onUpdateBaseUrlClick(url, port);
                break;
        }
    }

    @Override
    public void fillForm(String url, String port) {
        editUrl.setText(url);
        editPort.setText(port);
    }

    @Override
    public void onError(int errorType, String errorMessage) {

    }
}
