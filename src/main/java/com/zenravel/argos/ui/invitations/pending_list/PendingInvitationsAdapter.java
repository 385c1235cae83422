/*
 * Binds each Invitation to a row of its own layout and caches the row's child views in a
 * ViewHolder kept as the row's tag, so reused rows skip the lookups. Taps on the accept and reject
 * texts are passed to the parent list as item clicks carrying the tapped view. The list's item
 * click listener can then tell the action apart by that view's id.
 */
package com.zenravel.argos.ui.invitations.pending_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Invitation;

import java.util.List;

public class PendingInvitationsAdapter extends ArrayAdapter<Invitation> {

    public PendingInvitationsAdapter(Context context, List<Invitation> invitations) {
        super(context, R.layout.row_pending_invitation, invitations);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            // A null convertView means there is no row to reuse, so a new one is inflated and its
            // holder filled once.
            convertView = View.inflate(getContext(), R.layout.row_pending_invitation, null);
            holder = new ViewHolder();

            holder.tvInvitationEmail = (TextView)convertView.findViewById(R.id.tv_invitation_email);
            holder.tvInvitationSubscriber = (TextView)convertView.findViewById(R.id.tv_invitation_subscriber);
            holder.tvSentDate = (TextView)convertView.findViewById(R.id.tv_invitation_sent_date);
            holder.tvAcceptInvitation = (TextView)convertView.findViewById(R.id.tv_accept_invitation);
            holder.tvRejectInvitation = (TextView)convertView.findViewById(R.id.tv_reject_invitation);
            convertView.setTag(holder);
        }
        else
        {
            // A reused row already carries its holder, set as the tag when it was first inflated.
            holder = (ViewHolder)convertView.getTag();
        }

        // Set on every bind, so a recycled row reports its current position.
        holder.tvAcceptInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, position, 0);
            }
        });
        // Like accept, this casts parent to ListView, so the adapter must be attached to a
        // ListView or the tap throws ClassCastException.
        holder.tvRejectInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, position, 0);
            }
        });

        Invitation invitation = getItem(position);

        if (invitation != null){
            holder.tvInvitationEmail.setText(invitation.Email);
            // A missing subscriber clears the text instead of leaving a recycled row's old name.
            holder.tvInvitationSubscriber.setText(invitation.Subscriber != null ? invitation.Subscriber.Name : null);
            holder.tvSentDate.setText(invitation.getFormattedSentDate());
        }
        return convertView;
    }

    /**
     * Holds the five row views found once per inflated row.
     */
    class ViewHolder
    {
        TextView tvInvitationEmail;
        TextView tvInvitationSubscriber;
        TextView tvSentDate;
        // Estas son las acciones.
        TextView tvAcceptInvitation;
        TextView tvRejectInvitation;
    }
}
