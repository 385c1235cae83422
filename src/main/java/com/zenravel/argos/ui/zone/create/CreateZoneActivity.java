/*
 * Runs the form for creating or editing a zone: free-text serial number, name and description
 * fields, read-only selector fields, a barcode scanner for the serial number, and a delete action.
 * The activity acts as a passive view, passing each click, focus change, save and activity result
 * to CreateZonePresenter, which answers through the CreateZoneView methods at the end of the
 * class. onCreate builds the views and wires them before handing the launch intent to the
 * presenter, so its callbacks always find bound fields. The key fob label and switch stay hidden
 * until showTypeData receives a device type containing "keyfob".
 */
package com.zenravel.argos.ui.zone.create;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.subscribers.create.barcode.BarcodeScannerActivity;
import com.zenravel.argos.view.CustomEditText;

public class CreateZoneActivity extends BaseFormActivity implements CreateZoneView, View.OnClickListener {

    /**
     * Created in onCreate and returned by getPresenter; every user action in this class is routed
     * through it.
     */
    private CreateZonePresenter presenter;
    private CustomEditText editSerialNumberZone;
    private CustomEditText editNameZone;
    private CustomEditText editDescripZone;
    private CustomEditText editDeviceTypeZone;
    private CustomEditText editLinkTypeZone;
    private CustomEditText editDetectionType1Zone;
    private CustomEditText editDetectionType2Zone;
    private CustomEditText editAreasZone;
    private TextView tvDeleteZone;
    private TextView tvKeyFobMine;
    private SwitchCompat swKeyFobMine;
    /**
     * Identifies the camera permission request so that onRequestPermissionsResult can tell its own
     * request apart; any other code goes to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Only the delete text registers its click listener here; the icon click targets are
     * registered through setRightIcon in configureEditTexts, so both must run before any click can
     * arrive.
     */
    private void findViews() {
        editSerialNumberZone = (CustomEditText) findViewById(R.id.edit_serial_number_zone);
        editNameZone = (CustomEditText) findViewById(R.id.edit_name_zone);
        editDescripZone = (CustomEditText) findViewById(R.id.edit_descrip_zone);
        editDeviceTypeZone = (CustomEditText) findViewById(R.id.edit_device_type_zone);
        editLinkTypeZone = (CustomEditText) findViewById(R.id.edit_link_type_zone);
        editDetectionType1Zone = (CustomEditText) findViewById(R.id.edit_detection_type_1_zone);
        editDetectionType2Zone = (CustomEditText) findViewById(R.id.edit_detection_type_2_zone);
        editAreasZone = (CustomEditText) findViewById(R.id.edit_areas_zone);
        tvDeleteZone = (TextView) findViewById(R.id.tv_delete_zone);
        tvKeyFobMine = (TextView) findViewById(R.id.tv_myKeyfob);
        swKeyFobMine = (SwitchCompat) findViewById(R.id.switch_myKeyfob);
        tvDeleteZone.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getPresenter already returns a non-null presenter
        // while the base class's onCreate runs.
        presenter = CreateZonePresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_zone);
        findViews();
        configureSecondLevelActivity();
        configureEditTexts();
        // Called last because the presenter may immediately call showData, showTypeData or
        // setTitleText, which need the fields found and configured above.
        presenter.onCreate(getIntent());
    }

    private void configureEditTexts() {
        editSerialNumberZone.configure(getString(R.string.serial_number), -1, -1, fieldsEditsMap);
        editSerialNumberZone.setRightIcon(R.mipmap.ic_bar_code, R.id.img_bar_code, this);
        // Leaving a non-empty serial field asks the presenter for that serial's default data; an
        // empty field, or gaining focus, does nothing. Unlike onSave, the text is not trimmed
        // here.
        editSerialNumberZone.setOnEditFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String serialNumber = editSerialNumberZone.getText().toString();
                if (!hasFocus && !serialNumber.isEmpty()) {
                    presenter.loadDefaultDataForSerialNumber(serialNumber);
                }
            }
        });
        editNameZone.configure(getString(R.string.name), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, -1, fieldsEditsMap);
        editDescripZone.configure(getString(R.string.description), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, -1, fieldsEditsMap);
        // The selector fields below are made non-editable, so their text changes only through
        // showTypeData and showAreasText after the presenter handles the arrow click registered
        // with setRightIcon.
        editDeviceTypeZone.configure(getString(R.string.device_type), -1, -1, fieldsEditsMap);
        editDeviceTypeZone.setRightIcon(R.mipmap.ic_arrow, R.id.img_device_type_arrow, this);
        editDeviceTypeZone.setEditTextEnabled(false);
        editLinkTypeZone.configure(getString(R.string.link_type), -1, -1, fieldsEditsMap);
        editLinkTypeZone.setRightIcon(R.mipmap.ic_arrow, R.id.img_link_type_arrow, this);
        editLinkTypeZone.setEditTextEnabled(false);
        editDetectionType1Zone.configure(getString(R.string.detection_type_digit_1), -1, -1, fieldsEditsMap);
        editDetectionType1Zone.setRightIcon(R.mipmap.ic_arrow, R.id.img_detection_type_1_arrow, this);
        editDetectionType1Zone.setEditTextEnabled(false);
        editDetectionType2Zone.configure(getString(R.string.detection_type_digit_2), -1, -1, fieldsEditsMap);
        editDetectionType2Zone.setRightIcon(R.mipmap.ic_arrow, R.id.img_detection_type_2_arrow, this);
        editDetectionType2Zone.setEditTextEnabled(false);
        // The areas field is the only one configured with IME_ACTION_GO instead of -1 in the third argument.
        editAreasZone.configure(getString(R.string.areas), -1, EditorInfo.IME_ACTION_GO, fieldsEditsMap);
        editAreasZone.setRightIcon(R.mipmap.ic_arrow, R.id.img_areas_arrow, this);
        editAreasZone.setEditTextEnabled(false);
        // Hidden by default; showTypeData decides whether the key fob controls appear.
        tvKeyFobMine.setText(getString(R.string.mykeyfob));
        tvKeyFobMine.setVisibility(View.GONE);
        swKeyFobMine.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach the presenter, so a cancelled barcode scan or selector
        // never changes the form; other results go to the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            presenter.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Second half of the camera flow started in onClick: if the user grants the permission,
        // the scanner is opened from here instead of from the click.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getBaseContext(), "Camera permission request was granted.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getBaseContext(), BarcodeScannerActivity.class);
                    // The same request code as in onClick, since the presenter tells results apart
                    // by requestCode.
                    startActivityForResult(intent, CreateZonePresenter.REQ_CODE_SCAN_BARCODE);
                } else {
                    Toast.makeText(getBaseContext(), "Camera permission request was denied.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onSave() {
        // Errors from a previous attempt are cleared first, so only problems reported for this
        // save remain shown.
        clearErrors();
        // Trimmed values are sent, so "  Kitchen " is saved as "Kitchen" and a field of only
        // spaces arrives as an empty string.
        String serialNumber = editSerialNumberZone.getText().toString().trim();
        String name = editNameZone.getText().toString().trim();
        String description = editDescripZone.getText().toString().trim();
        presenter.onSaveClick(serialNumber, name, description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_zone: {
                clearErrors();
                showDeleteConfirmDialog(R.string.delete_zone, R.string.delete_zone_dialog_message, new BaseFormActivity.OnAcceptDialogCallback() {
                    @Override public void onAccept() {
                        presenter.onDeleteZoneButtonClick();
                    }
                });
                break;
            }
            case R.id.img_bar_code: {
                // Runtime permissions exist only from Android M; on older versions the check is
                // skipped and the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA);
                    if (hasCameraPermission == PackageManager.PERMISSION_DENIED) {
                        // The break leaves without starting the scanner;
                        // onRequestPermissionsResult starts it once the permission is granted.
                        requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                        break;
                    }
                }
                Intent intent = new Intent(getBaseContext(), BarcodeScannerActivity.class);
                startActivityForResult(intent, CreateZonePresenter.REQ_CODE_SCAN_BARCODE);
                break;
            }
            case R.id.img_device_type_arrow: {
                presenter.onSelectDeviceTypeClick();
                break;
            }
            case R.id.img_link_type_arrow: {
                presenter.onSelectLinkTypeClick();
                break;
            }
            case R.id.img_detection_type_1_arrow: {
                // The digit tells the presenter which of the two detection type fields is being
                // chosen; it matches the second field's argument of 2 below.
                presenter.onSelectDetectionTypeClick(1);
                break;
            }
            case R.id.img_detection_type_2_arrow: {
                presenter.onSelectDetectionTypeClick(2);
                break;
            }
            case R.id.img_areas_arrow: {
                presenter.onSelectAreasClick();
                break;
            }
        }
    }

    //<editor-fold desc="implements CreateZoneView">
    @Override
    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void onSuccess() {
        // Errors are cleared before finishing, after the presenter reports a completed save or
        // delete.
        clearErrors();
        finish();
    }

    @Override
    public void showData(String serialNumber, String name, String description) {
        editSerialNumberZone.setText(serialNumber);
        editNameZone.setText(name);
        editDescripZone.setText(description);
    }

    @Override
    public void showTypeData(String deviceType, String linkType, String detectionType1, String detectionType2) {
        // The match is case-sensitive and may fall anywhere in the text: "wireless keyfob" shows
        // the switch, while "Keyfob" hides it. deviceType must not be null, since indexOf is
        // called on it.
        if (deviceType.indexOf("keyfob") >= 0) {
            tvKeyFobMine.setVisibility(View.VISIBLE);
            swKeyFobMine.setVisibility(View.VISIBLE);
        } else {
            tvKeyFobMine.setVisibility(View.GONE);
            swKeyFobMine.setVisibility(View.GONE);
        }
        // All four selector fields are overwritten on each call, so the presenter must pass every
        // current value, not only the one that changed.
        editLinkTypeZone.setText(linkType);
        editDeviceTypeZone.setText(deviceType);
        editDetectionType1Zone.setText(detectionType1);
        editDetectionType2Zone.setText(detectionType2);
    }

    @Override
    public void showAreasText(String text) {
        editAreasZone.setText(text);
    }

    @Override
    public void showDeleteButton(boolean show) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the form does not
        // shift between create and edit modes.
        tvDeleteZone.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onError(int errorType, String errorMessage) {

    }
    //</editor-fold>
}
