/*
 * Shows a modal error message whose title, description and icon come from resource ids, and any
 * click on its OK text closes it. The caller constructs it with an Activity and shows it, which
 * runs onCreate to inflate the layout and bind the views. Only after that does it call setInfo to
 * fill them in.
 */
package com.zenravel.argos.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;

public class ErrorStatusInfoDlg extends Dialog implements
        android.view.View.OnClickListener {

    public Activity myActivity;
    private TextView tv_OK;
    private TextView tv_title;
    private TextView tv_description;
    private ImageView imgIcon;


    public ErrorStatusInfoDlg(Activity a) {
        super(a);
        this.myActivity = a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_status_info);
        tv_OK = (TextView) findViewById(R.id.tv_status_error_dlg_ok);
        tv_title = (TextView) findViewById(R.id.tv_error_status_title);
        tv_description = (TextView) findViewById(R.id.tv_error_status_description);
        imgIcon = (ImageView) findViewById(R.id.error_status_icon);

        // Only the OK text is given this listener, so onClick receives clicks from that view
        // alone.
        tv_OK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_status_error_dlg_ok:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Title and description are string resource ids and img is a drawable id. The view fields stay
     * null until onCreate has run, so calling this before show() throws a NullPointerException.
     */
    public void setInfo(int title, int description, int img) {
        tv_title.setText(title);
        tv_description.setText(description);
        imgIcon.setImageResource(img);
    }
}
