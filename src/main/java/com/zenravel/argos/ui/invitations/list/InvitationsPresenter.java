/*
 * Keeps every invitation sent for one subscriber and a status-filtered view of them for the list
 * screen. Each fetch replaces the full list, refilters it for the current tab and asks the view to
 * redraw. Switching tabs only refilters locally. A delete runs on the server and then triggers a
 * full refetch. Item positions from the view always index the filtered list, and they open the
 * detail or create screens through those presenters' intent builders.
 */
package com.zenravel.argos.ui.invitations.list;

import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.DebugHelper;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InvitationInteractor;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.invitation.InvitationRequest;
import com.zenravel.argos.ui.invitations.create.CreateInvitationPresenter;
import com.zenravel.argos.ui.invitations.detail.InvitationPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InvitationsPresenter extends BasePresenter {

	private static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
	private static final String EXTRA_INSTALLATION_ID = "extra_installation_id";
	/**
	 * Full fetched list; filterList derives invitationsFiltered from it.
	 */
	private List<Invitation> invitations = new ArrayList<>();
	/**
	 * Shared with the adapter, so it is only cleared and refilled, never reassigned.
	 */
	private List<Invitation> invitationsFiltered = new ArrayList<>();
	/**
	 * Matches the first tab added by the activity.
	 */
	private String currentStatusFilter = Invitation.STATUS_ACCEPTED;
	private String subscriberId;

	private Invitation updatedInvitation;

	private final InvitationInteractor interactor;
	private InvitationsView view;

	private static Subscriber mySubscriber;

	private InvitationsPresenter(InvitationsView view, Context context) {
		super(context, view);
		this.view = view;
		this.interactor = new InvitationInteractor(context, baseView);
	}

	public static Intent newInvitationsActivity(Context context,
												Subscriber subsc) {
		Intent intent = new Intent(context, InvitationsActivity.class);
		intent.putExtra(EXTRA_SUBSCRIBER_ID, subsc.getId());
		mySubscriber = subsc;
		return intent;
	}

	public static InvitationsPresenter getNewInstance(InvitationsView view,
													  Context context) {
		return new InvitationsPresenter(view, context);
	}

	public void onCreate(Intent intent) {
		subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
		// When DebugHelper.SHORTCUT_ACTIVITY is this activity, a fixed subscriber id replaces the
		// one from the intent.
		if (DebugHelper.SHORTCUT_ACTIVITY == InvitationsActivity.class) {
			subscriberId = "567613f56aeb46fe35eada29";
		}
		refresh();
	}

	private void loadData(List<Invitation> invitations) {
		// Copies the entries into the presenter's own list instead of keeping the callback's list.
		this.invitations.clear();
		this.invitations.addAll(invitations);
		filterList();
		view.refreshList();
	}
	
	public List<Invitation> getInvitations() {
		return invitationsFiltered;
	}

	private void performGetSentInvitations(String subscriberId) {
		InvitationRequest invitation = InvitationRequest.getSentInvitationsParams(subscriberId);
		interactor.performGetInvitations(invitation,
				new InvitationInteractor.InvitationListCallback() {

					@Override
					public void onInvitationListReceived(List<Invitation> invitations) {
						loadData(invitations);

					}

					@Override
					public void onError(ApiError apiError) {
						// The interactor reports the error; this stops the refresh spinner.
						view.refreshList();
					}
				});
	}

	private void performDeleteInvitation(String invitationId) {
		interactor.performDeleteInvitation( invitationId,
				new BaseInteractorCallback() {

					@Override
					public void onSuccess() {
						// After a successful delete the whole list is fetched again rather than
						// edited locally.
						performGetSentInvitations(subscriberId);

					}

					@Override
					public void onError(ApiError apiError) {

					}
				});

	}

	private void removeFromList(String invitationId) {
		Iterator<Invitation> iterator = invitations.iterator();
		while (iterator.hasNext()) {
			if (iterator.next()._id.equals(invitationId)) {
				iterator.remove();
			}

		}
		filterList();
		view.refreshList();
	}

	private void updateInvitationStatusInList(String invitationId,
			Invitation updatedInvitation) {
		for (Invitation invitation : invitations) {
			if (invitation._id.equals(invitationId)) {
				invitation.Status = updatedInvitation.Status;
			}

		}
		view.refreshList();
	}

	private void filterList() {
		invitationsFiltered.clear();

		for(Invitation inv : invitations) {
			// Exact string match against the tab's status, so each invitation appears under at
			// most one tab. Status must not be null.
			if(inv.Status.equals(currentStatusFilter)) {
				invitationsFiltered.add(inv);
			}
		}
	}


	public void onListItemClick(int position) {
		// The position is already header-adjusted by the activity.
		Invitation invitation = invitationsFiltered.get(position);
		Intent intent = InvitationPresenter.newInvitationActivity(context,
				invitation);
		context.startActivity(intent);
	}

	public void refresh() {
		performGetSentInvitations(subscriberId);
	}

	public void onNewInvitationButtonClick() {
		// The second operand is constant true, so only the count matters. With 3 or more
		// invitations across all tabs the pro dialog appears; otherwise the create screen opens
		// with null, that is, a new invitation.
		if (invitations.size() > 2
				&& "free".equals("free")) {
			view.showvProDlg();
		} else {
			context.startActivity(CreateInvitationPresenter
					.newCreateInvitationActivity(context, null));
		}
	}

	public void onEditInvitationButtonClick(int position) {
		Invitation invitation = invitationsFiltered.get(position);
		context.startActivity(CreateInvitationPresenter
				.newCreateInvitationActivity(context, invitation));
	}

	public void onDeleteInvitationButtonClick(int position) {
		Invitation invitation = invitationsFiltered.get(position);
		// The row disappears only after the server confirms and the refetch returns.
		performDeleteInvitation(invitation._id);

	}

	public void onTabSelected(String statusFilter) {
		// No network call is made; the cached full list is refiltered.
		currentStatusFilter = statusFilter;
		filterList();
		view.refreshList();
	}

}
