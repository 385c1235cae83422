package com.zenravel.argos.ui.invitations.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Invitation;

import java.util.List;

/**
 * Row adapter for the presenter's filtered list of sent invitations; a tap on the swipe-menu icon
 * is handed to the list as an item click with the icon as the clicked view.
 */
public class InvitationsAdapter extends ArrayAdapter<Invitation> {

    public InvitationsAdapter(Context context, List<Invitation> invitations) {
        super(context, R.layout.row_invitation, invitations);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_invitation, null);
            holder = new ViewHolder();
            holder.tvInvitationEmail = (TextView) convertView.findViewById(R.id.tv_invitation_email);
            holder.tvSentDate = (TextView) convertView.findViewById(R.id.tv_invitation_sent_date);
            holder.imgOpenSwipeMenuIcon = (ImageView) convertView.findViewById(R.id.img_open_swipe_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so recycled rows report their current position
        holder.imgOpenSwipeMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        Invitation invitation = getItem(position);
        if (invitation != null) {
            holder.tvInvitationEmail.setText(invitation.Email);
            holder.tvSentDate.setText(invitation.getFormattedSentDate());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvInvitationEmail;
        TextView tvSentDate;
        ImageView imgOpenSwipeMenuIcon;
    }
}
