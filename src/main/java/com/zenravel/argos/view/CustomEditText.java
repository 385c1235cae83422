/*
 * Compound input field that inflates a label, an EditText, an error line and an optional right
 * icon into this layout. The view's tag, read during construction, picks the layout: "login"
 * selects the login variant, where configure shows the label as a hint instead of in the label
 * view. configure sets the input and IME types and can register the field in a map keyed by its
 * tag. setError toggles the error text and the activated state, and a disabled field forwards taps
 * to the visible right icon.
 */
package com.zenravel.argos.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;

import java.util.Map;

public class CustomEditText extends LinearLayoutCompat implements View.OnClickListener {

	/**
	 * These are InputType bit combinations, so they can be passed straight to configure.
	 */
	public static final int INPUT_TYPE_PASSWORD_TEXT    = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	public static final int INPUT_TYPE_PASSWORD_NUMBER  = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	public static final int INPUT_TYPE_CAP_SENTENCES    = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
	public static final int INPUT_TYPE_URI              = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
	public static final int INPUT_TYPE_PHONE            = InputType.TYPE_CLASS_PHONE;
	public static final int INPUT_TYPE_EMAIL            = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

	private EditText edit;
	private TextView tvError;
	private TextView tvLabel;
	private ImageView imgRightIcon;
	private String tag;

	private final String LOGIN = "login";
		
	public CustomEditText(Context context) {
		this(context, null);
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * getTag here only sees an android:tag from the XML attributes, which the View constructor has
	 * already applied; a tag that is not a String would fail the cast.
	 */
	private void init() {

        int layoutToInflate = R.layout.view_custom_edittext;

        if(getTag() != null){
            tag = (String)getTag();
            switch(tag){
                case LOGIN:
                    layoutToInflate = R.layout.view_custom_login_edittext;
                    break;
            }
        }
	    
		View layout = inflate(getContext(), layoutToInflate, null);
				
		findViews(layout);
		
		// Full width and content height, set before the inflated layout is added as a child of
		// this view.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(layout);
	}

	private void findViews(View layout) {
		edit = (EditText) layout.findViewById(R.id.edit_custom);
		tvError = (TextView) layout.findViewById(R.id.tv_error);
		tvLabel = (TextView) layout.findViewById(R.id.tv_label);
		imgRightIcon = (ImageView) layout.findViewById(R.id.img_right_icon);
	}
	
	
	public void configure(String label, int inputType, int imeOptions){
		configure(label, inputType, imeOptions, null);
	}
	
	/**
	 * The map key is the view's tag, so two fields with the same tag leave only the later one in
	 * the map. A null map skips registration.
	 */
	public void configure(String label, int inputType, int imeOptions, Map<String, CustomEditText> mapFieldEdit){

        if(tag != null && tag.equals(LOGIN)) {
            tvLabel.setVisibility(GONE);
            edit.setHint(label);
        }
        else{
            tvLabel.setText(label);
        }

        if(inputType == -1){
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        edit.setInputType(inputType);

		if(imeOptions == -1){
			imeOptions = EditorInfo.IME_ACTION_NEXT;
		}
	    edit.setImeOptions(imeOptions);
		
	    if(mapFieldEdit != null){
	    	String fieldName = (String) getTag();
			mapFieldEdit.put(fieldName, this);
	    }
    }
	
	/**
	 * The icon view takes the given id, so after this call it no longer answers to
	 * R.id.img_right_icon.
	 */
	public void setRightIcon(int resource, int id, OnClickListener onClickListener){
		imgRightIcon.setId(id);
		imgRightIcon.setImageResource(resource);
		imgRightIcon.setVisibility(VISIBLE);
		imgRightIcon.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * Any non-null message, even an empty one, marks the EditText activated; null clears both the
	 * text and the flag.
	 */
	public void setError(String message){
		if(message != null){
			tvError.setText(message);
			edit.setActivated(true);
		}
		else{
			tvError.setText("");
			edit.setActivated(false);
		}
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		edit.setOnEditorActionListener(onEditorActionListener);
	}

	public void setText(String text){
		edit.setText(text);
	}
	
	public Editable getText(){
		return edit.getText();
	}
	
	public void setEditTextEnabled(boolean enabled){

		setEditTextEnabled(enabled, true);
	}
	
	/**
	 * A disabled field cannot take focus and routes taps to onClick, which clicks the right icon,
	 * so the field behaves as a picker. hintSelect replaces the hint with R.string.select.
	 */
	public void setEditTextEnabled(boolean enabled, boolean hintSelect){

		edit.setFocusable(enabled);
		edit.setFocusableInTouchMode(enabled);

		if(hintSelect){
			edit.setHint(R.string.select);
		}

		edit.setTextColor(getContext().getResources().getColor(R.color.text_alpha));

		if(!enabled){
			edit.setOnClickListener(this);
		}
		else{
			edit.setOnClickListener(null);
		}
	}
	
	/**
	 * Only taps on the EditText while the right icon is visible are forwarded, which runs the
	 * listener given to setRightIcon.
	 */
	@Override
	public void onClick(View view) {

        if(view == edit){
            if (imgRightIcon.getVisibility() == VISIBLE){
                imgRightIcon.performClick();
            }
        }
	}
	
	public void setOnEditFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		edit.setOnFocusChangeListener(onFocusChangeListener);		
	}

	public void setTextColor(int color) {
		edit.setTextColor(color);
	}
}
