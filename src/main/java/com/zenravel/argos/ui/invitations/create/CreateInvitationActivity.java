/*
 * Hosts the invitation form screen and acts as the passive view for CreateInvitationPresenter. The
 * activity finds and configures the widgets, then hands the launching intent to the presenter,
 * which sets the title and, when editing, fills the fields through showData and showAreasText.
 * Saving reads the trimmed text fields and the four checkboxes and passes them to the presenter,
 * which holds the chosen areas itself. The area picker is opened from the arrow icon, and its
 * result comes back through onActivityResult to the same presenter.
 */
package com.zenravel.argos.ui.invitations.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.view.CustomEditText;

/**
 * Form for creating/editing invitations.
 * <p/>
 * Edit texts:
 * - Email Address
 * - Areas (picked from a separate screen)
 * - Associated Keyfob
 * CheckBoxes:
 * - Allow Pictures
 * - Allow Zones
 * - Allow Outputs
 * - Allow Events
 */
public class CreateInvitationActivity extends BaseFormActivity implements CreateInvitationView, View.OnClickListener {

    private CreateInvitationPresenter presenter;
    // FORM ELEMENTS
    private CustomEditText editEmailInvitation;
    private CustomEditText editAreasInvitation;
    private CustomEditText editKeyfobInvitation;
    private CheckBox cbZones;
    private CheckBox cbPictures;
    private CheckBox cbOutputs;
    private CheckBox cbEvents;
    private TextView tvDeleteInvitation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that getPresenter already returns it while the base class
        // sets up.
        presenter = CreateInvitationPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invitation);
        findViews();
        configureSecondLevelActivity();
        configureEditTexts();

        // Runs last because the presenter sets the title at once and, in edit mode, later writes
        // into the widgets found above.
        presenter.onCreate(getIntent());
    }

    private void findViews() {
        editEmailInvitation = (CustomEditText) findViewById(R.id.edit_email_invitation);
        editAreasInvitation = (CustomEditText) findViewById(R.id.edit_areas_invitation);
        editKeyfobInvitation = (CustomEditText) findViewById(R.id.edit_associated_keyfob);
        cbPictures = (CheckBox) findViewById(R.id.checkbox_gallery);
        cbZones = (CheckBox) findViewById(R.id.checkbox_zones);
        cbOutputs = (CheckBox) findViewById(R.id.checkbox_outputs);
        cbEvents = (CheckBox) findViewById(R.id.checkbox_events);

        // The checkboxes share this click listener, but onClick has no case for them; their state
        // is only read in onSave.
        cbPictures.setOnClickListener(this);
        cbZones.setOnClickListener(this);
        cbOutputs.setOnClickListener(this);
        cbEvents.setOnClickListener(this);
    }

    private void configureEditTexts() {
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        editEmailInvitation.configure(getString(R.string.email), inputType,
                EditorInfo.IME_ACTION_NEXT, fieldsEditsMap);

        // the areas field is not typed into, it opens the area picker
        editAreasInvitation.configure(getString(R.string.areas), -1,
                EditorInfo.IME_ACTION_GO, fieldsEditsMap);
        editAreasInvitation.setRightIcon(R.mipmap.ic_arrow, R.id.img_areas_arrow, this);
        editAreasInvitation.setEditTextEnabled(false);

        // The keyfob field reuses the email input type built above.
        editKeyfobInvitation.configure(getString(R.string.keyfob), inputType, EditorInfo.IME_ACTION_NEXT,
                fieldsEditsMap);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only an OK result with the areas request code is handled. An OK result with any other
        // code is neither handled nor passed to super, while every non-OK result goes to super.
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case CreateInvitationPresenter.REQ_CODE_SELECT_AREAS:
                    presenter.onAreasSelected(data);
                    break;
            }
        } else {
            super.onActivityResult(reqCode, resultCode, data);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onSave() {
        // Errors from the previous attempt are cleared before the presenter can report new field
        // errors.
        clearErrors();
        String email = editEmailInvitation.getText().toString().trim();
        String keyfob = editKeyfobInvitation.getText().toString().trim();
        boolean picturesAllowed = cbPictures.isChecked();
        boolean zonesAllowed = cbZones.isChecked();
        boolean outputsAllowed = cbOutputs.isChecked();
        boolean eventsAllowed = cbEvents.isChecked();

        presenter.onSaveClick(email, keyfob, picturesAllowed, zonesAllowed, outputsAllowed, eventsAllowed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fired by the arrow icon set on the areas field, which is the only way into the
            // picker since that field is not editable.
            case R.id.img_areas_arrow:          // FOR EDIT TEXT
                {
                    App.getPrefs(this).getString(App.SHARED_USER_ID, null);
                    String role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                    // administrators and installers already have every area
                    if (!role.equals("administrator") && !role.equals("installer")) {
                        presenter.onSelectAreasClick();
                    } else {
                        Toast.makeText(this, R.string.all_areas_transferred, Toast.LENGTH_LONG).show();
                    }
                }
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
    public void showData(Invitation invitation) {
        // Fills every field except areas, which the presenter shows separately through
        // showAreasText.
        editEmailInvitation.setText(invitation.Email);
        editKeyfobInvitation.setText(invitation.Keyfob);
        cbPictures.setChecked(invitation.allowPictures);
        cbZones.setChecked(invitation.allowZones);
        cbOutputs.setChecked(invitation.allowOutputs);
        cbEvents.setChecked(invitation.allowEvents);
    }

    @Override
    public void showAreasText(String text) {
        editAreasInvitation.setText(text);
    }

    @Override
    public void showDeleteButton(boolean show) {
        // INVISIBLE keeps the button's layout space when hidden, unlike GONE.
        tvDeleteInvitation.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onError(int errorID, String errorMessage) {
    }
}
