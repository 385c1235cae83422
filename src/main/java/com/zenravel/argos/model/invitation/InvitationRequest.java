/*
 * Builds partly filled invitation request bodies, one factory for each call: listing sent
 * invitations, listing received ones, inviting a user and changing a status. Each factory sets
 * only the fields its call uses and leaves every other field null. TYPE_SENT and TYPE_RECEIVED
 * tell the two listing requests apart through Type.
 */
package com.zenravel.argos.model.invitation;

import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.Subscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Invitation data sent on requests
 */
public class InvitationRequest implements Serializable
{
	/////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	/////////////////////////////////////////////////////////////////////////

	public static final String TYPE_SENT = "sent";
	public static final String TYPE_RECEIVED = "received";

	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////

	public String Installation;
	/**
	 * The listing factories set this to the subscriber whose invitations are wanted, and
	 * getInviteUserParams sets it to the current subscriber.
	 */
	public String Subscriber_2;
	public String Email;
	/**
	 * These are area ids only, taken from the invitation's Area objects.
	 */
	public List<String> Areas;
	public String Keyfob;
	public Boolean allowPictures;
	public Boolean allowZones;
	public Boolean allowOutputs;
	public Boolean allowEvents;
	/**
	 * Only getUpdateStatusInvitationsParams sets this; the factories have no field that says which
	 * invitation to change.
	 */
	public String Status;
	/**
	 * The listing factories set this to TYPE_SENT or TYPE_RECEIVED; the invite and status requests
	 * leave it null.
	 */
	public String Type;

	//////////////////////////////////////////////////////////////////////////////
	// STATICS
	//////////////////////////////////////////////////////////////////////////////

	public static InvitationRequest getSentInvitationsParams(String SubscriberId)
	{
		InvitationRequest invitation = new InvitationRequest();
		invitation.Subscriber_2 = SubscriberId;
		invitation.Type = TYPE_SENT;
		return invitation;
	}

	/**
	 * It copies the email, keyfob and permission flags from the invitation. Subscriber and
	 * installation come from the current session through Subscriber, not from the invitation.
	 */
	public static InvitationRequest getInviteUserParams(Invitation inv)
	{
		List<String> AreasIds = new ArrayList<>();
		// An invitation with no areas gives an empty Areas list, not null.
		for (Area a : inv.getAreas())
			AreasIds.add(a._id);

		InvitationRequest invitation = new InvitationRequest();
		invitation.Email = inv.Email;
		invitation.Subscriber_2 = Subscriber.getCurrentSubscriberId();
		invitation.Installation = Subscriber.getCurrentInstallationId();
		invitation.Areas = AreasIds;
		invitation.Keyfob = inv.Keyfob;
		invitation.allowPictures = new Boolean(inv.allowPictures);
		invitation.allowZones = new Boolean(inv.allowZones);
		invitation.allowOutputs = new Boolean(inv.allowOutputs);
		invitation.allowEvents = new Boolean(inv.allowEvents);

		return invitation;
	}

	public static InvitationRequest getReceivedPendingInvitationsParams(String SubscriberId)
	{
		InvitationRequest invitation = new InvitationRequest();
		invitation.Subscriber_2 = SubscriberId;
		invitation.Type = TYPE_RECEIVED;
		return invitation;
	}

	public static InvitationRequest getUpdateStatusInvitationsParams(String InvitationStatus)
	{
		InvitationRequest invitationRequest = new InvitationRequest();
		invitationRequest.Status = InvitationStatus;
		return invitationRequest;
	}
}
