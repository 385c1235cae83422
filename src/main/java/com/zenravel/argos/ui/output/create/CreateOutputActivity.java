/*
 * Form screen for creating or editing an output with a name, a description and a zone selection.
 * It creates CreateOutputPresenter before the base onCreate and passes it the launching intent,
 * which decides between new and edit mode. The presenter then fills the form through the
 * CreateOutputView methods. Zones are chosen on another screen opened from the arrow icon, and its
 * OK result goes back to the presenter. Saving passes the trimmed name and description, while
 * deleting goes through a confirmation dialog first.
 */
package com.zenravel.argos.ui.output.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.view.CustomEditText;

public class CreateOutputActivity extends BaseFormActivity implements CreateOutputView, View.OnClickListener {

    private CreateOutputPresenter presenter;

    private CustomEditText editNameOutput;
    private CustomEditText editDescripOutput;
    private CustomEditText editZonesOutput;

    private TextView tvDeleteOutput;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so getPresenter already returns it if the base class asks
        // during its own setup.
        presenter = CreateOutputPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_output);
        findViews();
        configureSecondLevelActivity();
        configureEditTexts();
        // Runs last because the presenter immediately calls showData, showDeleteButton and
        // setTitleText on the views bound above.
        presenter.onCreate(getIntent());
    }

    private void findViews() {
        editNameOutput = (CustomEditText) findViewById(R.id.edit_name_output);
        editDescripOutput = (CustomEditText) findViewById(R.id.edit_descrip_output);
        editZonesOutput = (CustomEditText) findViewById(R.id.edit_zones_output);

        tvDeleteOutput = (TextView) findViewById(R.id.tv_delete_output);
        tvDeleteOutput.setOnClickListener(this);
    }


    private void configureEditTexts() {
        // Plain text that capitalizes the first letter of each sentence, shared by the name and
        // description fields.
        int inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        editNameOutput.configure(getString(R.string.name), inputFlags, EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);
        editDescripOutput.configure(getString(R.string.description), inputFlags, EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);

        // The zones field takes no typing: it is disabled below and filled only by showZonesText,
        // while clicks on the arrow icon with id img_zones_arrow reach onClick.
        editZonesOutput.configure(getString(R.string.zones), -1, EditorInfo.IME_ACTION_GO, fieldsEditsMap);
        editZonesOutput.setRightIcon(R.mipmap.ic_arrow, R.id.img_zones_arrow, this);
        editZonesOutput.setEditTextEnabled(false);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Cancelled results go to the base class; onZonesSelected is only called with an OK result
        // for the zones request code.
        if (resCode != RESULT_OK) {
            super.onActivityResult(reqCode, resCode, data);
        } else {
            switch(reqCode) {
                case CreateOutputPresenter.REQ_CODE_SELECT_ZONES:
                    presenter.onZonesSelected(data);
                    break;

            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onSave() {
        // Old errors are cleared first so only errors from this save attempt stay on screen.
        clearErrors();
        // Trimming turns "  Kitchen " into "Kitchen" before it reaches the presenter.
        String name = editNameOutput.getText().toString().trim();
        String desc = editDescripOutput.getText().toString().trim();
        presenter.onSaveClick(name, desc);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_zones_arrow:
                presenter.onSelectZonesClick();
                break;
            case R.id.tv_delete_output:
                clearErrors();
                showDeleteConfirmDialog(R.string.delete_output, R.string.delete_output_dialog_message, new OnAcceptDialogCallback() {
                    @Override
                    public void onAccept() {
                        // Deletion runs only when the dialog is accepted; dismissing it does
                        // nothing.
                        presenter.onDeleteOutputButtonClick();
                    }
                });
                break;
        }
    }

    @Override
    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void onSuccess() {
        clearErrors();
        finish();
    }


    @Override
    public void showData(String name, String description) {
        editNameOutput.setText(name);
        editDescripOutput.setText(description);
    }

    @Override
    public void showZonesText(String zone) {
        editZonesOutput.setText(zone);
    }

    @Override
    public void showDeleteButton(boolean show) {
        // INVISIBLE keeps the button's space in the layout, so the form does not shift between
        // create and edit mode.
        tvDeleteOutput.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onError(int errorType, String errorMessage){

    }



}
