/*
 * Turns an Invitation passed in an intent into display values for InvitationView. It renders at
 * once from the intent copy and then asks InvitationInteractor for the same invitation by _id,
 * rendering again if the fetch succeeds. Server timestamps are parsed as UTC and shown in the
 * device zone, and a missing timestamp shows as "---". newInvitationActivity writes the extra that
 * onCreate reads, so both depend on EXTRA_INVITATION.
 */
package com.zenravel.argos.ui.invitations.detail;

import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InvitationInteractor;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.common.ApiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InvitationPresenter extends BasePresenter {

	private static final String EXTRA_INVITATION = "extra_invitation";
	private Invitation invitation;
	private String subscriberId;
	private final InvitationInteractor interactor;
	private InvitationView view;
	/**
	 * No zone is set here, so formatted times use the device's default zone.
	 */
	SimpleDateFormat formatHuman = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * The 'Z' is a literal, so the constructor sets the UTC zone the server's times are in.
	 */
	SimpleDateFormat formatMachine = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	private InvitationPresenter(InvitationView view, Context context) {
		super(context, view);
		formatMachine.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.view = view;
		this.interactor = new InvitationInteractor(context, baseView);
	}

	public static Intent newInvitationActivity(Context context, Invitation invitation) {
		Intent intent = new Intent(context, InvitationActivity.class);
		intent.putExtra(EXTRA_INVITATION, invitation);
		return intent;
	}

	public static InvitationPresenter getNewInstance(InvitationView view,
			Context context) {
		return new InvitationPresenter(view, context);
	}

	public void onCreate(Intent intent) {
		// The intent must carry the invitation put there by newInvitationActivity, because
		// loadData reads its fields at once.
		invitation = (Invitation) intent.getSerializableExtra(EXTRA_INVITATION);
		// Renders the intent copy first so the screen is filled while the fresh copy is fetched by
		// id.
		loadData(invitation);
		performGetInvitation(invitation._id);
	}

	private void loadData(Invitation invitation) {
		String sentDate = "---";
		String acceptedOrRejectedDate = "---";
		if(invitation.Sent != null) {
			sentDate = convertMachineToHumanDate(invitation.Sent);
		}
		// Accepted takes precedence over Rejected. If neither is set, a null label hides the date
		// row, and the date argument stays "---".
		if(invitation.Accepted!= null) {
			acceptedOrRejectedDate = convertMachineToHumanDate(invitation.Accepted);
			view.setAcceptedOrRejectedLabel(context.getString(R.string.accepted));
		} else if (invitation.Rejected!= null) {
			acceptedOrRejectedDate = convertMachineToHumanDate(invitation.Rejected);
			view.setAcceptedOrRejectedLabel(context.getString(R.string.rejected));
		} else {
			view.setAcceptedOrRejectedLabel(null);
		}


		// The accepted date and the rejected date share the same slot; the label set above tells
		// the user which one it is.
		view.showInvitationDetail(invitation.Email,invitation.getStatusString(context),
				sentDate, acceptedOrRejectedDate, invitation.Keyfob, invitation.allowPictures,
				invitation.allowZones, invitation.allowOutputs, invitation.allowEvents);
	}

	private void performGetInvitation(String invitationId) {

		interactor.performGetInvitation(invitationId,
				new InvitationInteractor.InvitationCallback() {

					@Override
					public void onInvitationReceived(Invitation invitation) {
						// Renders the server copy. The invitation field keeps the intent copy,
						// because loadData only uses its parameter.
						loadData(invitation);

					}

					@Override
					public void onError(ApiError apiError) {

					}
				});

	}

	private String formatDateHuman(long time) {
		Date date = new Date(time);
		return formatHuman.format(date);
	}

	private String formatDateMachine(long time) {
		Date date = new Date(time);
		return formatMachine.format(date);
	}

	private String convertHumanToMachineDate(String date) {
		try {
			Date humanDate = formatHuman.parse(date);
			return formatDateMachine(humanDate.getTime());
		} catch (ParseException pe) {
			throw new RuntimeException("Wrong human date: " + date);
		}
	}

	/**
	 * Parses the UTC server format and reformats it in the device zone. The text must end in a
	 * literal Z after three millisecond digits. Text that cannot be parsed throws a
	 * RuntimeException that carries the raw value and leaves loadData.
	 */
	private String convertMachineToHumanDate(String date) {
		try {
			Date machineDate = formatMachine.parse(date);
			return formatDateHuman(machineDate.getTime());
		} catch (ParseException pe) {
			throw new RuntimeException("Wrong machine date: " + date);
		}
	}

}
