/*
 * Shows the vpro_layout notice that EventsActivity opens when a free-edition user taps a pro-only
 * control. Its OK text only dismisses it.
 */
package com.zenravel.argos.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenravel.argos.R;

public class ProInfDlg extends Dialog implements
		android.view.View.OnClickListener {

	public Activity myActivity;
	private TextView tv_OK;

	public ProInfDlg(Activity a) {
		super(a);
		this.myActivity = a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vpro_layout);
		tv_OK = (TextView) findViewById(R.id.tv_pro_ok);
		tv_OK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Nothing is reported back to the Activity that showed it, which simply carries on.
		case R.id.tv_pro_ok:
			dismiss();
			break;
		default:
			break;
		}
		dismiss();
	}
}
