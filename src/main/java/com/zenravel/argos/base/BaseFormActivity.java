/*
 * Base for form screens: the toolbar save item calls the subclass's onSave, and server validation
 * errors are shown either on a form intro TextView or on single CustomEditText fields found by
 * field name in fieldsEditsMap. onPostCreate keeps the intro's original text so it can be put back
 * once errors are cleared. Subclasses must fill fieldsEditsMap before errors arrive, and the
 * layout must contain R.id.tv_form_intro because its text is read without a null check.
 * showDeleteConfirmDialog gives subclasses a shared accept/cancel dialog.
 */
package com.zenravel.argos.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.util.WindowUtils;
import com.zenravel.argos.view.CustomEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for activities that have a form and use {@link com.zenravel.argos.view.CustomEditText} as fields.
 * The toolbar save icon is shown by default; it can be hidden calling
 * {@link #showSaveToolbarIcon(boolean)}. Selecting the save icon calls {@link #onSave()}.
 */
public abstract class BaseFormActivity extends BaseActivity implements BaseFormView {

    /* Fields for withValidation validation */
    private TextView tvFormIntro;
    /**
     * Holds the intro text from the layout so showValidationErrorsIntro(false, ...) can restore it
     * after an error message has replaced it.
     */
    private String introText;

    /* Toolbar save icon */
    private boolean showSaveIcon = true; // Show save icon by default

    // Maps field names to their edit texts
    public Map<String, CustomEditText> fieldsEditsMap = new HashMap<>();

    /**
     * Here we should map {@link CustomEditText} to its fields names (for eg and easy understanding used by the server API
     * i.e "tel": title); {@link #onFieldValidationError(String, String)}
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // init validations
        tvFormIntro = (TextView) findViewById(R.id.tv_form_intro);
        // Runs after super.onPostCreate, when the content view exists, and before any error text
        // can overwrite the intro.
        introText = tvFormIntro.getText().toString();
    }

    /**
     * Show or hide the save icon in the toolbar by choice
     */
    public void showSaveToolbarIcon(boolean showSaveIcon) {
        // The flag is read only in onCreateOptionsMenu, so a change made after the menu was built
        // shows only when the menu is recreated.
        this.showSaveIcon = showSaveIcon;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        if (showSaveIcon) {
            getMenuInflater().inflate(R.menu.menu_create_form, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.menu_save) {
            onSave();
            // Returning true marks the save item as consumed, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from the toolbar save item; subclasses do their own validation and submission
     * here.
     */
    protected abstract void onSave();

    @Override
    public void showValidationErrorsIntro(boolean activated, String message) {
        // BaseView does not mandates from withValidation forms, just pass over
        if (tvFormIntro != null) {
        // The activated flag marks the intro as showing errors; when it is false, the original
        // intro text is restored.
        tvFormIntro.setActivated(activated);
            if (activated) {
                // A null message falls back to the generic validation string; for example,
                // BaseInteractor.handleError passes null for validation errors.
                tvFormIntro.setText(message == null ? getString(R.string.validation_errors_found) : message);
                // The soft keyboard is hidden each time errors are shown.
                WindowUtils.hideSoftKeyboard(this);
            } else tvFormIntro.setText(introText);
        }
    }

    @Override
    public void onFieldValidationError(String fieldName, String errorMessage) {
        // Names with no mapped edit are ignored, so server errors for unmapped fields are silently
        // dropped.
        if (fieldsEditsMap.get(fieldName) != null && fieldsEditsMap.containsKey(fieldName)) {
            fieldsEditsMap.get(fieldName).setError(errorMessage);
        }
    }

    public void clearErrors() {
        // Clears only the per-field errors on every mapped edit; the intro keeps its state until
        // showValidationErrorsIntro(false, ...) is called.
        Iterator<Map.Entry<String, CustomEditText>> iterator = fieldsEditsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CustomEditText> pair = iterator.next();
            pair.getValue().setError(null);
        }
    }

    /**
     * title and message are string resource ids; a null callback is allowed, and cancel only
     * closes the dialog.
     */
    public void showDeleteConfirmDialog(int title, int message, final OnAcceptDialogCallback callback) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onAccept();
            }
        });
        ab.setNegativeButton(R.string.cancel, null);
        ab.show();
    }

    public interface OnAcceptDialogCallback {
        void onAccept();
    }


}
