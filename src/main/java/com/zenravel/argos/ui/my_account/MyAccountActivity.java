/*
 * Shows and edits the user's account: names, phones, the first address, the avatar and the app
 * language. The view callbacks showAccountData and startMap fill the fields and the map, and the
 * User kept from the first lets cacheData send the typed fields, address and avatar to the
 * presenter. cacheData runs before each presenter step that follows user input: saving, a map tap
 * and the language result. A save can come back through showEnterPasswordDialog, whose accepted
 * password is set on the presenter before the save is repeated. Deletion is confirmed in a
 * ConfirmDlg wired to the same presenter.
 */
package com.zenravel.argos.ui.my_account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Address;
import com.zenravel.argos.model.Language;
import com.zenravel.argos.model.User;
import com.zenravel.argos.ui.dialogs.ConfirmDlg;
import com.zenravel.argos.ui.my_account.select_language.LangSelectPresenter;
import com.zenravel.argos.view.CustomEditText;
import com.zenravel.argos.view.EditTextDialog;

import java.util.Locale;

/**
 * Account screen: the user's names and phones, the address picked on the map, the avatar, the app
 * language and the account deletion.
 */
public class MyAccountActivity extends BaseFormActivity implements MyAccountView, View.OnClickListener,
        GoogleMap.OnMapClickListener {

    // Same value as MyAccountPresenter.REQ_SELECT_LANG, which is private there.
    private static final int REQ_SELECT_LANG = 101;

    private MyAccountPresenter presenter;

    private CustomEditText editDisplayName;
    private CustomEditText editFirstName;
    private CustomEditText editLastName;
    private CustomEditText editPhone1;
    private CustomEditText editPhone2;
    private TextView tvAddress;
    private ImageView imgAvatar;
    private TextView tvLanguage;
    private TextView tvDeleteAccount;
    private SupportMapFragment mapFragment;

    /**
     * Last user given to showAccountData and null until then: cacheData checks for null, and in
     * startMap a null user ends in the catch.
     */
    private User user;

    /**
     * Decodes a Base64 avatar; null when it cannot be decoded.
     */
    public static Bitmap StringToBitMap(String encoded) {
        // Base64.decode throws on malformed input and BitmapFactory returns null for bytes that
        // are not an image, so both failures end in null; the catch also covers a null string.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A new presenter for each activity, created before super.onCreate so getPresenter already
        // has a value during the base class's creation.
        presenter = MyAccountPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        findViews();
        configureSecondLevelActivity();
        configureEditTexts();
        // The language label comes from the preferences, not from the user, so it can be shown
        // before presenter.onCreate.
        showLanguage();
        presenter.onCreate();
    }

    private void findViews() {
        editDisplayName = (CustomEditText) findViewById(R.id.edit_display_name);
        editFirstName = (CustomEditText) findViewById(R.id.edit_first_name);
        editLastName = (CustomEditText) findViewById(R.id.edit_last_name);
        editPhone1 = (CustomEditText) findViewById(R.id.edit_phone1);
        editPhone2 = (CustomEditText) findViewById(R.id.edit_phone2);
        tvAddress = (TextView) findViewById(R.id.tv_account_address);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvLanguage = (TextView) findViewById(R.id.tv_account_language);
        tvDeleteAccount = (TextView) findViewById(R.id.tv_delete_account);
        // The map is a fragment in the layout; startMap waits for it asynchronously.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        tvLanguage.setOnClickListener(this);
        tvDeleteAccount.setOnClickListener(this);
    }

    private void configureEditTexts() {
        // Name fields pass -1 for both the input type and the IME action; the phones only change
        // the input type to the phone keypad.
        editDisplayName.configure(getString(R.string.display_name), -1, -1, fieldsEditsMap);
        editFirstName.configure(getString(R.string.first_name), -1, -1, fieldsEditsMap);
        editLastName.configure(getString(R.string.last_name), -1, -1, fieldsEditsMap);
        editPhone1.configure(getString(R.string.phone_1), InputType.TYPE_CLASS_PHONE, -1, fieldsEditsMap);
        editPhone2.configure(getString(R.string.phone_2), InputType.TYPE_CLASS_PHONE, -1, fieldsEditsMap);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearErrors();
    }

    @Override
    protected void onSave() {
        // cacheData runs before saveUserRemote so the presenter holds what is typed now when the
        // save starts.
        clearErrors();
        cacheData();
        presenter.saveUserRemote();
    }

    /**
     * Hands what is typed to the presenter, so a later reload of the user keeps it.
     */
    private void cacheData() {
        // Only the first address is used. Example: before showAccountData has run, user is null,
        // so the fields of a new Address and a null avatar are passed along with the typed text.
        Address address = user != null && user.Addresses != null && !user.Addresses.isEmpty()
                ? user.Addresses.get(0) : new Address();
        presenter.cacheAccountData(
                editDisplayName.getText().toString().trim(),
                editFirstName.getText().toString().trim(),
                editLastName.getText().toString().trim(),
                editPhone1.getText().toString().trim(),
                editPhone2.getText().toString().trim(),
                address.Address, address.zipCode, address.City, address.Town, address.Country,
                user != null ? user.Avatar : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_account_language:
                // getCurrentLanguage may be null when no supported language matches. The pick
                // comes back in onActivityResult under REQ_SELECT_LANG.
                startActivityForResult(LangSelectPresenter.newLanguagesSelectActivity(this, getCurrentLanguage()),
                        REQ_SELECT_LANG);
                break;
            case R.id.tv_delete_account:
                // The dialog is shown before its title, text, empty code and bin icon are set.
                // setPresenter passes it the presenter with 0 as the position.
                ConfirmDlg confirmDlg = new ConfirmDlg(this);
                confirmDlg.show();
                confirmDlg.set_Title(R.string.confirmation_title);
                confirmDlg.set_Description(R.string.confirmation_account_del);
                confirmDlg.set_Code("");
                confirmDlg.set_Icon(R.mipmap.ic_bin);
                confirmDlg.setPresenter(presenter, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result of the language picker that carries data is handled here; a cancel or
        // any other request goes to super.
        if (requestCode == REQ_SELECT_LANG && resultCode == RESULT_OK && data != null) {
            Language language = (Language) data.getSerializableExtra(LangSelectPresenter.EXTRA_LANGUAGE);
            // Stored as a bare language code such as "es", the form App.configureLanguage reads
            // at the next start.
            if (language != null) {
                App.getPrefs(this).edit().putString(App.SHARED_LANGUAGE, language.code.split("_")[0]).commit();
                showLanguage();
            }
            // Runs even when the extra holds no language, so the typed fields reach the presenter
            // before it handles the result.
            cacheData();
            presenter.onActivityResult(requestCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The saved language, or else the current locale's, among the supported ones; null if none.
     */
    private Language getCurrentLanguage() {
        // With nothing saved, the device locale's language code is used. Example: nothing saved
        // and the locale's language is "fr"; if no supported code splits to "fr", null comes back
        // and showLanguage shows the generic language label.
        String lang = App.getPrefs(this).getString(App.SHARED_LANGUAGE, Locale.getDefault().getLanguage());
        for (Language language : Language.getListLanguages()) {
            // Only the part before the first underscore is compared, so a code such as "es_ES"
            // matches the stored "es".
            if (language.code.split("_")[0].equals(lang)) {
                return language;
            }
        }
        return null;
    }

    private void showLanguage() {
        Language language = getCurrentLanguage();
        tvLanguage.setText(language != null ? language.name : getString(R.string.language));
    }

    @Override
    public void showAccountData(User user) {
        this.user = user;
        editDisplayName.setText(user.displayName);
        editFirstName.setText(user.firstName);
        editLastName.setText(user.lastName);
        editPhone1.setText(user.Phone1);
        editPhone2.setText(user.Phone2);
        // The first address's text, or null when there is none, which empties the label.
        tvAddress.setText(user.Addresses != null && !user.Addresses.isEmpty() ? user.Addresses.get(0).Address : null);
        // A null avatar keeps the image already shown; an avatar that cannot be decoded sets a
        // null bitmap, which clears it.
        if (user.Avatar != null) {
            imgAvatar.setImageBitmap(StringToBitMap(user.Avatar));
        }
    }

    @Override
    public void startMap(final boolean goCamera) {
        // getMapAsync calls back once the map is ready. The tap listener is set on each call, and
        // only goCamera moves the camera.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMapClickListener(MyAccountActivity.this);
                if (goCamera) {
                    try {
                        // Coordinates are strings on the user; a null user or text that is not a
                        // number throws and is caught below. clear() leaves a single marker, and
                        // zoom 15 is a street-level view.
                        LatLng latLng = new LatLng(Double.parseDouble(user.getLat()), Double.parseDouble(user.getLng()));
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLng));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    } catch (Exception e) {
                        // Coordinates that can't be parsed leave the map where it is
                    }
                }
            }
        });
    }

    /**
     * The tapped point is turned into an address by the presenter (reverse geocoding).
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // The typed fields are handed over first, the same step onSave and the language result
        // take, before the presenter handles the tapped point.
        cacheData();
        presenter.onMapClick(latLng.latitude, latLng.longitude);
    }

    @Override
    public void showEnterPasswordDialog() {
        EditTextDialog dialog = EditTextDialog.newInstance();
        // Accepting sets the password on the presenter and repeats saveUserRemote; cancelling does
        // nothing, so the save is not retried.
        dialog.configure(getString(R.string.current_password), null, new EditTextDialog.EditTextDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onAccept(String value) {
                presenter.setPassword(value);
                presenter.saveUserRemote();
            }
        });
        // Masks the typed password.
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.show(getSupportFragmentManager(), "password");
    }

    @Override
    public void showDeleteButton(boolean bShow) {
        // GONE also frees the button's space in the layout.
        tvDeleteAccount.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess() {
        // Unlike the register screen, success only clears errors and keeps the account screen
        // open.
        clearErrors();
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // errorType is ignored; every error is shown as a toast.
        toast(errorMessage);
    }
}
