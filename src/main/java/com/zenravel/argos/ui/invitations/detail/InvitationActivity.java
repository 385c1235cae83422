/*
 * Shows the details of one invitation: its email, status, sent date, accepted or rejected date,
 * keyfob serial and four yes/no permissions. InvitationPresenter reads the invitation from the
 * launching intent and pushes display strings back through the InvitationView methods. The
 * presenter renders once from the intent and again after a server fetch, so both view methods may
 * run twice. onCreate must bind the views before it hands control to the presenter.
 */
package com.zenravel.argos.ui.invitations.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

public class InvitationActivity extends BaseActivity implements InvitationView {

	private InvitationPresenter presenter;

	/**
	 * Row that holds the accepted or rejected date; it is shown or hidden as a whole by
	 * setAcceptedOrRejectedLabel.
	 */
	private LinearLayout llAcceptedDate;
	private TextView tvUserKeyfobSerial;
	private TextView tvInvitationEmail;
	private TextView tvInvitationStatus;
	private TextView tvInvitationSentDate;
	private TextView tvInvitationAcceptedDate;
	private TextView tvInvitationAcceptedRejectedLabel;
	private TextView tvInvitationGallery;
	private TextView tvInvitationZones;
	private TextView tvInvitationOutputs;
	private TextView tvInvitationEvents;

	private void findViews() {
		tvInvitationEmail = (TextView) findViewById(R.id.tv_invitation_email);
		tvInvitationStatus = (TextView) findViewById(R.id.tv_invitation_status);
		tvInvitationSentDate = (TextView) findViewById(R.id.tv_invitation_sent_date);
		tvInvitationAcceptedDate = (TextView) findViewById(R.id.tv_invitation_accepted_date);
		llAcceptedDate = (LinearLayout) findViewById(R.id.ll_accepted_date);
		tvInvitationAcceptedRejectedLabel = (TextView) findViewById(R.id.tv_accepted_rejected_label);
		tvUserKeyfobSerial = (TextView) findViewById(R.id.tv_keyfob_serial);
		tvInvitationGallery = (TextView) findViewById(R.id.tv_invitation_allow_gallery_text);
		tvInvitationZones = (TextView) findViewById(R.id.tv_invitation_allow_zones_text);
		tvInvitationOutputs = (TextView) findViewById(R.id.tv_invitation_allow_outputs_text);
		tvInvitationEvents = (TextView) findViewById(R.id.tv_invitation_allow_events_text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The presenter is assigned before super.onCreate, so getPresenter already returns it if
		// the base class asks for it during its own onCreate.
		presenter = InvitationPresenter.getNewInstance(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_detail);

		// Runs after setContentView, because findViewById needs the inflated layout, and before
		// presenter.onCreate, which writes to these fields straight away.
		findViews();
		configureSecondLevelActivity();
		presenter.onCreate(getIntent());
	}


	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void setAcceptedOrRejectedLabel(String text) {
		// A null label means the invitation is neither accepted nor rejected: the whole date row
		// is hidden and the label text is cleared.
		llAcceptedDate.setVisibility(text != null ? View.VISIBLE : View.GONE);
		tvInvitationAcceptedRejectedLabel.setText(text);
	}

	@Override
	public void showInvitationDetail(String email, String status, String sentDate,
									 String acceptedDate, String kfSerial, boolean allowGallery, boolean allowZones, boolean allowOutputs, boolean allowEvents) {
		tvInvitationEmail.setText(email);
		tvInvitationStatus.setText(status);
		tvInvitationSentDate.setText(sentDate);
		tvInvitationAcceptedDate.setText(acceptedDate);
		tvUserKeyfobSerial.setText(kfSerial);

		// Each permission flag becomes the yes or no string resource, so true shows R.string.yes.
		tvInvitationGallery.setText(allowGallery?R.string.yes:R.string.no);
		tvInvitationZones.setText(allowZones?R.string.yes:R.string.no);
		tvInvitationOutputs.setText(allowOutputs?R.string.yes:R.string.no);
		tvInvitationEvents.setText(allowEvents?R.string.yes:R.string.no);

	}

	@Override
	public void onError(int typeError, String errorMessage) {
		// typeError is ignored and only the message is shown.
		toast(errorMessage);
	}

}
