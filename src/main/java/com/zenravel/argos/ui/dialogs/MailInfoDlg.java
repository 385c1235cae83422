/*
 * Shows a mail information layout whose OK text dismisses the dialog and, by default, also
 * finishes the Activity that opened it.
 */
package com.zenravel.argos.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenravel.argos.R;

public class MailInfoDlg extends Dialog implements
		android.view.View.OnClickListener {

	public Activity myActivity;
	private TextView tv_OK;
	private boolean closeActivity = true;

	public MailInfoDlg(Activity a) {
		super(a);
		this.myActivity = a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_info);
		tv_OK = (TextView) findViewById(R.id.tv_mail_ok);
		tv_OK.setOnClickListener(this);
	}

	/**
	 * The flag is read only when OK is clicked, so it can be changed at any point before then.
	 * Passing false keeps the opening Activity alive.
	 */
	public void closeActivityAfterOK(boolean close) {
		this.closeActivity = close;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mail_ok:
			if (closeActivity) {
				myActivity.finish();
			}
			dismiss();
			break;
		default:
			break;
		}
		dismiss();
	}
}
