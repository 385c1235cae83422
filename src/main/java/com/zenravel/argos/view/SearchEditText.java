/*
 * Builds the search field in code rather than from a layout: a single-line text input that takes
 * the row's spare width, followed by a search icon. Both the keyboard's search key and a tap on
 * the icon go through one search() step, which passes the trimmed text to the listener given by
 * setOnSearchListener.
 */
package com.zenravel.argos.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravel.argos.R;

/**
 * A text field with a search icon. The keyboard's search action or a tap on the icon hands the
 * typed text to the OnSearchListener.
 */
public class SearchEditText extends LinearLayout implements TextView.OnEditorActionListener, View.OnClickListener {

    public interface OnSearchListener {
        void onSearch(String text);
    }

    private EditText editText;
    /**
     * May be null; search() then does nothing with the typed text.
     */
    private OnSearchListener onSearchListener;

    public SearchEditText(Context context) {
        super(context);
        init(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here. The children are added in order, text first and then icon, which
     * gives the left-to-right layout.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.search_edittext_hint);
        editText.setOnEditorActionListener(this);
        // A width of 0 with weight 1 lets the input take whatever width the icon, added next at
        // its own size, leaves free.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchIcon.setOnClickListener(this);
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    /**
     * @return the typed text, trimmed.
     */
    public String getText() {
        // For example, "  fuego " gives "fuego". Input made only of spaces gives an empty string,
        // which search() still passes on.
        return editText.getText().toString().trim();
    }

    private void search() {
        if (onSearchListener != null) {
            onSearchListener.onSearch(getText());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and returns true to consume it. Any other action
        // returns false, so the field's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // This listener is set only on the icon, so every click that reaches it is a search.
        search();
    }
}
