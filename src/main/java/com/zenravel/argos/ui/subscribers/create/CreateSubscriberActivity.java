/*
 * Form for creating a subscriber, with name, description, barcode, serial number, account code,
 * subscriber type, installation and a support switch. The serial number and account code can be
 * typed by hand or filled from a barcode scan. A scan turns the barcode's decimal digits into a
 * 6-character hex serial and takes the account code from its last four characters. Saving checks
 * both hex codes locally and then hands a Subscriber to the presenter's saveSubscriberRemote. The
 * installation and type arrows first pass the current form to the presenter, and their picker
 * results return through onActivityResult. After a successful save, the stored user role decides
 * whether the screen closes at once or shows a mail info dialog first.
 */
package com.zenravel.argos.ui.subscribers.create;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.MailInfoDlg;
import com.zenravel.argos.ui.subscribers.create.barcode.BarcodeScannerActivity;
import com.zenravel.argos.view.CustomEditText;

public class CreateSubscriberActivity extends BaseFormActivity implements View.OnClickListener, CreateSubscriberView {

    private CustomEditText editNameSubscriber;
    private CustomEditText editDescripSubscriber;
    private CustomEditText editBarCodeSubscriber;
    private CustomEditText editSerialNumberSubscriber;
    private CustomEditText editAccountCodeSubscriber;
    private CustomEditText editInstallationSubscriber;
    private CustomEditText editSubscriberType;
    private SwitchCompat switchEnableSupport;
    private CreateSubscriberPresenter presenter;

    /**
     * The scanner's request code. It must differ from the presenter's REQ_CODE values, because all
     * three are handled in one switch.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 9001;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Set only from a scan result. It holds the barcode's last eight digits as a decimal number.
     */
    private int sn;
    private String serialNumber;
    private String accountCode;

    private void findViews() {
        editNameSubscriber = (CustomEditText) findViewById(R.id.edit_name_subscriber);
        editDescripSubscriber = (CustomEditText) findViewById(R.id.edit_descrip_subscriber);
        editBarCodeSubscriber = (CustomEditText) findViewById(R.id.edit_bar_code_subscriber);
        editSerialNumberSubscriber = (CustomEditText) findViewById(R.id.edit_serialNumber_subscriber);
        editAccountCodeSubscriber = (CustomEditText) findViewById(R.id.edit_account_code_subscriber);
        editSubscriberType = (CustomEditText) findViewById(R.id.edit_subscriber_type);
        switchEnableSupport = (SwitchCompat) findViewById(R.id.switch_enable_support);
        editInstallationSubscriber = (CustomEditText) findViewById(R.id.edit_installation_subscriber);

        // Event when lost focus
        editSerialNumberSubscriber.setOnEditFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When focus leaves the serial field, a 6-character serial fills in any
                    // account code that is not exactly 4 characters long. Example: serial "0A1B2C"
                    // gives account code "1B2C".
                    if ( (editAccountCodeSubscriber.getText().toString().equals("") || editAccountCodeSubscriber.getText() == null || (editAccountCodeSubscriber.getText().toString().length()!= 4)) && (editSerialNumberSubscriber.getText().toString().length()==6) ) {
                        String code = editSerialNumberSubscriber.getText().toString().substring(2,6);
                        editAccountCodeSubscriber.setText(code);
                    }
                }
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = CreateSubscriberPresenter.getNewInstance(this, this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_subscriber);

        findViews();
        configureSecondLevelActivity();
        configureEdits();

        presenter.onCreate(getIntent());
    }

    /**
     * Valid only when the account code is 4 or 6 characters and decodes as hex after "0x" is
     * prepended. Example: "1B2C" decodes to 6956 and is valid. "1G2C" throws and is invalid. A
     * 5-character code is rejected without being parsed.
     */
    private boolean validateSubscriberCode() {
        boolean isValid = false;
        boolean result = true;
        if( editAccountCodeSubscriber.getText() != null ){
            int len = editAccountCodeSubscriber.getText().length();
            if( len == 4 || len == 6 ){
                try {
                    String pref = "0x";
                    String codeS = pref + editAccountCodeSubscriber.getText().toString();
                    int hexInt1 = Long.decode(codeS).intValue();
                    if (hexInt1 > 0) result = true;
                } catch (Exception e ) {
                   result = false;
                }

                isValid = result;
            }
        }
        return isValid;
    }

    /**
     * Same hex check as the account code, but only exactly 6 characters are accepted.
     */
    private boolean validateSerialCode() {
        boolean isValid = false;
        boolean result = true;
        if( editSerialNumberSubscriber.getText() != null ){
            int len = editSerialNumberSubscriber.getText().length();
            if( len == 6 ){
                try {
                    String pref = "0x";
                    String codeS = pref + editSerialNumberSubscriber.getText().toString();
                    int hexInt1 = Long.decode(codeS).intValue();
                    if (hexInt1 > 0) result = true;
                } catch (Exception e ) {
                    result = false;
                }

                isValid = result;
            }
        }

        return isValid;
    }

    @Override
    protected void onSave() {
        // Both checks run before any toast. When both fail, only the account code error is shown.
        boolean vcode   = validateSubscriberCode();
        boolean vserial = validateSerialCode();

        if( vcode && vserial ) {
            Subscriber updatedSubscriber = generateCurrentSubscriber();
            presenter.saveSubscriberRemote(updatedSubscriber);
        } else {
            if (vcode == false)  Toast.makeText(this, R.string.subscriber_code_error, Toast.LENGTH_LONG).show();
            else if ( vserial == false )  Toast.makeText(this, R.string.serial_number_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, from pickers or the scanner, go only to super and change
        // nothing here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case CreateSubscriberPresenter.REQ_CODE_SELECT_INSTALLATION:
                presenter.onInstallationSelected(data);
                break;

            case CreateSubscriberPresenter.REQ_CODE_SELECT_SUBSCRIBER_TYPE:
                presenter.onActivityResult(requestCode,data);
                break;

            case REQUEST_CODE_SCAN_BARCODE:
                if (data != null) {
                    String ns_tmp = "" ;
                    String barcodeValue = data.getStringExtra(BarcodeScannerActivity.EXTRA_BARCODE_VALUE);
                    // Only 10-character barcodes whose last 8 are digits are used. The last 8 are
                    // read as a decimal number and turned into hex.
                    if( barcodeValue.length() == 10 && barcodeValue.substring(2, 10).matches("\\d{8}") ) {

                        // Example: barcode "AB00123456" gives "00123456", which is decimal 123456
                        // and hex "1e240". That is padded to "01e240", giving account code "e240",
                        // shown as "E240".
                        serialNumber = barcodeValue.substring(2, 10);

                        // Eight digits are at most 99,999,999, which fits in an int, so this parse
                        // cannot overflow.
                        sn = Integer.parseInt(serialNumber, 10);
                        serialNumber = Integer.toHexString(sn) ;
                        // Leading zeros are added only when the hex form is shorter than 6
                        // characters.
                        if( serialNumber.length() < 6 ) {
                            for( int i = 0; i < (6-serialNumber.length()) ; i++ ) {
                                ns_tmp = ns_tmp+"0" ;
                            }
                            ns_tmp = ns_tmp + serialNumber ;
                            serialNumber = ns_tmp ;
                        }
                        accountCode = serialNumber.substring(2, 6);
                        editBarCodeSubscriber.setText(barcodeValue);
                        editSerialNumberSubscriber.setText(serialNumber);
                        editAccountCodeSubscriber.setText(accountCode.toUpperCase());
                        // Both fields are locked so the scanned serial and account code cannot be
                        // edited away from the barcode they came from.
                        editAccountCodeSubscriber.setEditTextEnabled(false);
                        editSerialNumberSubscriber.setEditTextEnabled(false);
                    }
                    else Toast.makeText(getBaseContext(), "Error leyendo el código, vuelve a intentarlo.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads every field trimmed. The barcode is attached only when it is exactly 10 characters,
     * the same length a scan requires.
     */
    private Subscriber generateCurrentSubscriber() {
        String name = editNameSubscriber.getText().toString().trim();
        String description = editDescripSubscriber.getText().toString().trim();
        String barCode = editBarCodeSubscriber.getText().toString().trim();
        String serialNumber = editSerialNumberSubscriber.getText().toString().trim();
        String accountCode = editAccountCodeSubscriber.getText().toString().trim();
        boolean support = switchEnableSupport.isChecked();

        editInstallationSubscriber.getText().toString();

        Subscriber subscriber = new Subscriber(name, description, serialNumber,null,null, accountCode, support);
        if( barCode.length() == 10) subscriber.barCode = barCode;

        return subscriber;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    private void configureEdits() {
        editNameSubscriber.configure(getString(R.string.name), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, -1, fieldsEditsMap);
        editDescripSubscriber.configure(getString(R.string.description), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, -1, fieldsEditsMap);
        editBarCodeSubscriber.configure(getString(R.string.bar_code),-1, -1, fieldsEditsMap);
        editBarCodeSubscriber.setRightIcon(R.mipmap.ic_bar_code, R.id.img_bar_code, this);
        editSerialNumberSubscriber.configure(getString(R.string.serial_number), -1,-1,fieldsEditsMap);
        editAccountCodeSubscriber.configure(getString(R.string.account_code), -1,-1, fieldsEditsMap);
        editSubscriberType.configure(getString(R.string.subscriber_type), -1,-1, fieldsEditsMap);
        editSubscriberType.setRightIcon(R.mipmap.ic_arrow, R.id.img_subscriber_type_arrow, this);
        // Type and installation cannot be typed into. They are filled from pickers opened by their
        // arrow icons, whose ids onClick switches on.
        editSubscriberType.setEditTextEnabled(false);
        editInstallationSubscriber.configure(getString(R.string.installation), -1,-1, fieldsEditsMap);
        editInstallationSubscriber.setRightIcon(R.mipmap.ic_arrow, R.id.img_installation_arrow, this);
        editInstallationSubscriber.setEditTextEnabled(false);

    }

    private void clear(){
        if(editBarCodeSubscriber.getText().toString().length() < 10){
            editAccountCodeSubscriber.setEditTextEnabled(true);
            editSerialNumberSubscriber.setEditTextEnabled(true);
            editAccountCodeSubscriber.setText("");
            editSerialNumberSubscriber.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_bar_code:
                // On API 23 and later without camera permission, this asks for it, and the scan
                // starts from onRequestPermissionsResult once it is granted. Otherwise the scanner
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    intent = new Intent(getBaseContext(), BarcodeScannerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
                }
                break;

            case R.id.img_installation_arrow:
                // The current form goes to the presenter before the picker opens.
                saveSubscriber();
                presenter.onSelectInstallationClick();
                break;

            case R.id.img_subscriber_type_arrow:
                saveSubscriber();
                presenter.onSubscriberTypeClick();
                break;
            default:
                break;
        }
    }

    private void saveSubscriber(){
        Subscriber updatedSubscriber = generateCurrentSubscriber();
        presenter.saveSubscriber(updatedSubscriber);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent intent;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission request was granted.
                    Toast.makeText(getBaseContext(), "Camera permission request was granted.", Toast.LENGTH_SHORT).show();
                    intent = new Intent(getBaseContext(), BarcodeScannerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
                } else {
                    // Permission request was denied.
                    Toast.makeText(getBaseContext(), "Camera permission request was denied.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Other request codes are passed on to super.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void setInstallationName(String installationName) {
        editInstallationSubscriber.setText(installationName);
    }

    @Override
    public void fillData(Subscriber subscriber) {
        editNameSubscriber.setText(subscriber.Name);
        editDescripSubscriber.setText(subscriber.Description);
        editBarCodeSubscriber.setText(subscriber.barCode);
        editAccountCodeSubscriber.setText(subscriber.accountCode);
        editSerialNumberSubscriber.setText(subscriber.serialNumber);
        editBarCodeSubscriber.setText(subscriber.barCode);
        switchEnableSupport.setChecked(subscriber.Support);
        // Installation must be non-null, because its Name is read here.
        editInstallationSubscriber.setText(subscriber.Installation.Name);
        editSubscriberType.setText(subscriber.Device);

    }

    @Override
    public void showDeleteButton(boolean show) {

    }

    @Override
    public void onError(int typeError, String errorMessage) {

    }

    @Override
    public void onSuccess() {
        // mostrar mensaje no config notificaciones si no es de medio o alto rol
        String userRole = App.getPrefs(this).getString(App.SHARED_ROLE, null);
        // A role must be stored, since equals is called on it. These three roles close the screen
        // at once. Any other role sees the MailInfoDlg, which is set to close the activity after
        // OK.
        if (userRole.equals("installer") ||
            userRole.equals("administrator") ||
                userRole.equals("superadministrator")) {
            finish();
        } else {
            MailInfoDlg mInfDlg = new MailInfoDlg(this);
            mInfDlg.closeActivityAfterOK(true);
            mInfDlg.show();
        }
    }

    @Override
    public void onFieldValidationError(String field, String error) {
        // Errors for field keys with no edit registered in fieldsEditsMap are dropped.
        if (fieldsEditsMap.get(field) != null) {
            fieldsEditsMap.get(field).setError(error);
        }
    }
}
