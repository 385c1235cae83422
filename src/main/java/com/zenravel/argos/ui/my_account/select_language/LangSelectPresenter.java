/*
 * Holds the language list for the selection screen and tracks the chosen entry through each
 * Language's _selected_ flag. onCreate reads the current language from the intent extra and marks
 * matches. After any list click at most one flag is set. onSelectLanguagesFinish puts the selected
 * language, or null when none is flagged, back under the same extra key and finishes with
 * RESULT_OK.
 */
package com.zenravel.argos.ui.my_account.select_language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Language;

import java.util.List;

public class LangSelectPresenter extends BasePresenter {

    /**
     * Key used both for the incoming current language and for the returned result.
     */
    public static final String EXTRA_LANGUAGE = "extra_language";

    private LangSelectView view;

    private List<Language> languages;

    private Language selectedLanguage;

    public static Intent newLanguagesSelectActivity(Context context, Language selectedLanguage) {
        Intent i = new Intent(context, LangSelectActivity.class);
        i.putExtra(EXTRA_LANGUAGE, selectedLanguage);
        return i;
    }

    public static LangSelectPresenter getNewInstance(LangSelectView view, Context context) {
        return new LangSelectPresenter(view, context);
    }

    private LangSelectPresenter(LangSelectView view, Context context) {
        super(context, view);
        // Built at construction so it exists before onCreate; the activity's adapter shows this
        // same list object, so flag changes appear after refreshList.
        languages = Language.getListLanguages();
        this.view = view;
    }

    public void onCreate(Intent intent) {
        selectedLanguage = (Language) intent.getSerializableExtra(EXTRA_LANGUAGE);
        loadData();
    }

    private void loadData() {
        if (selectedLanguage != null) {
            for (Language language: languages) {
                language.checkSelectLanguage(selectedLanguage);
            }
        }
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void onSelectLanguagesFinish() {
        Language selected = null;
        // The loop does not stop at a match, so if several were flagged the last one wins.
        for (Language l : languages) {
            if (l._selected_) {
                selected = l;
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_LANGUAGE, selected);
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        ((Activity) context).finish();
    }

    public void onSelectLanguagesListItemClick(int index) {
        // Clicking the selected row clears it and leaves nothing selected; clicking another row
        // selects it and clears the rest. With row 2 selected, index 2 clears everything and index
        // 0 selects only row 0.
        for (int i = 0; i < languages.size(); i++) {
            Language language = languages.get(i);
            if (i == index) {
                language._selected_ = ! language._selected_;
            } else {
                language._selected_ = false;
            }
        }
        view.refreshList();
    }
}
