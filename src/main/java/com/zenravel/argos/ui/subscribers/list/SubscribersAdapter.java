/*
 * Binds each Subscriber to a list row showing its name, its account code, a status icon chosen
 * from its Status string, blinking icons for the codes in errorStatus, a marker for subscribers
 * the stored user role may not open, and the owner's avatar. Rows are inflated once and reused
 * through a ViewHolder kept in the row's tag, and their click listeners are attached only at
 * inflation. Every bind calls clearStatus first, so the alpha, blinking and progress state of the
 * subscriber a recycled row showed before never carry over. Tapping a blinking error icon opens an
 * info dialog, and tapping the swipe menu image is passed on to the ListView as an item click.
 */
package com.zenravel.argos.ui.subscribers.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ErrorStatusInfoDlg;
import com.zenravel.argos.ui.my_account.MyAccountActivity;
import com.zenravel.argos.view.AnimatedImageView;

import java.util.List;

/**
 * The context given must be an Activity, since the error icon listeners cast it to one to open a
 * dialog. The adapter must also sit in a ListView, because the swipe menu listener casts its
 * parent to one.
 */
public class SubscribersAdapter extends ArrayAdapter<Subscriber> {
    /**
     * Kept for the Activity cast in the dialog listeners and for reading the stored role and user
     * id on each bind.
     */
    Context mycontext;

    public SubscribersAdapter(Context context, List<Subscriber> subscribers) {
        super(context, R.layout.row_subscriber, subscribers);
        mycontext = context;
    }

    /**
     * Builds or reuses a row, then fills it from getItem(position) in a fixed order: text,
     * clearStatus, status icon, error blinking, role marker, then avatar, so each later step
     * starts from cleared views.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the inflation does not apply the layout width and height given
            // on the row root in XML.
            convertView =  View.inflate(getContext(), R.layout.row_subscriber, null);
            holder = new ViewHolder();
            holder.status = (ImageView) convertView.findViewById(R.id.img_anim_status);
            holder.tvSubscriberName = (TextView) convertView.findViewById(R.id.tv_subscriber_name);
            // Found by the same id as status, so status and imgAnimStatus hold one view, and in
            // the switch below whichever visibility call on the two comes last decides what is
            // shown.
            holder.imgAnimStatus = (AnimatedImageView) convertView.findViewById(R.id.img_anim_status);
            holder.prohibido = (ImageView) convertView.findViewById(R.id.img_prohibido);
            holder.tvAccountCode = (TextView) convertView.findViewById(R.id.tv_account_code);
            holder.alarm_memory =  (ImageView) convertView.findViewById(R.id.img_alarmemory);
            holder.lowbattery =  (ImageView) convertView.findViewById(R.id.img_low_battery);
            holder.deprogrammedclock =  (ImageView) convertView.findViewById(R.id.img_deprogramed_clock);
            holder.networkfailure =  (ImageView) convertView.findViewById(R.id.img_networkfailure);
            holder.transmitterfailure =  (ImageView) convertView.findViewById(R.id.img_transmitterfailure);
            holder.disconnected =  (ImageView) convertView.findViewById(R.id.img_disconnected);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loagindPanel);
            holder.imgSwipeMenu = (ImageView) convertView.findViewById(R.id.img_open_swipe_menu_subs);
            holder.profilePictureView = (ImageView) convertView.findViewById(R.id.profileSubsImageView);


            // This listener is attached only when the row is first inflated, so it asks the list
            // for the row's adapter position at the tap; a recycled row reports the subscriber it
            // shows now to performItemClick.
            holder.imgSwipeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // parent is the list that called getView, and casting it ties this adapter to
                    // ListView.
                    ListView listView = (ListView) parent;
                    // getPositionForView counts header rows, so subtracting getHeaderViewsCount
                    // gives the index into this adapter; the id passed is always 0.
                    listView.performItemClick(v, listView.getPositionForView(v) - listView.getHeaderViewsCount(), 0);
                }
            });

            // holder is assigned in both branches, so it is not effectively final; the anonymous
            // listeners need this final copy, which stays bound to the views of the row inflated
            // here.
            final ViewHolder h = holder;

            holder.lowbattery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearStatus clears each icon's animation, so getAnimation is null for any
                    // icon whose code is absent from the current subscriber. Only a blinking icon
                    // opens the dialog, and a dimmed one ignores the tap.
                    if (h.lowbattery.getAnimation() != null && h.lowbattery.getAnimation().hasStarted()) {
                        // A new dialog is built on every qualifying tap, and here, as in the other
                        // listeners, show is called before setInfo.
                        ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg((Activity) mycontext);
                        esDlg.show();
                        esDlg.setInfo(R.string.lowbattery_title, R.string.lowbattery_description, R.mipmap.ic_lowbattery);
                    }
                }
            });

            holder.disconnected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (h.disconnected.getAnimation() != null && h.disconnected.getAnimation().hasStarted()) {
                        ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg((Activity) mycontext);
                        esDlg.show();
                        esDlg.setInfo(R.string.disconnected_title, R.string.disconnected_description, R.mipmap.ic_disconnected);
                    }
                }
            });

            holder.alarm_memory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (h.alarm_memory.getAnimation() != null && h.alarm_memory.getAnimation().hasStarted()) {
                        ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg((Activity) mycontext);
                        esDlg.show();
                        esDlg.setInfo(R.string.alarm_memory_title, R.string.alarm_memory_description, R.mipmap.ic_alarmmemory);
                    }
                }
            });

            holder.deprogrammedclock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (h.deprogrammedclock.getAnimation() != null && h.deprogrammedclock.getAnimation().hasStarted()) {
                        ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg((Activity) mycontext);
                        esDlg.show();
                        esDlg.setInfo(R.string.deprogrammedclock_title, R.string.deprogrammedclock_description, R.mipmap.ic_deprogrammedclock);
                    }
                }
            });

            holder.networkfailure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (h.networkfailure.getAnimation() != null && h.networkfailure.getAnimation().hasStarted()) {
                        ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg((Activity) mycontext);
                        esDlg.show();
                        esDlg.setInfo(R.string.network_failure_title, R.string.network_failure_description, R.mipmap.ic_networkfailure);
                    }
                }
            });

            // Stored so that a recycled row takes the else branch and reuses its looked-up views
            // and listeners.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Subscriber subscriber = getItem(position);
        // A null item skips all binding, so the row keeps whatever the previous bind left on it.
        if (subscriber != null) {

            holder.tvSubscriberName.setText(subscriber.Name);
            holder.tvAccountCode.setText(subscriber.accountCode);

            clearStatus(holder);
            // Set drawable according to status


            if (subscriber.Status == null) {
                // This writes into the Subscriber object itself, so the String switch below, which
                // would throw on null, and any later readers see "unknown".
                subscriber.Status = "unknown";
            }

            // Matching is exact and case-sensitive. For example, "armed" shows
            // ic_central_armada_act, while "Armed" falls to default and shows the unknown icon.
            // "alarm" is the only case that animates the status image, and "onrequest" is the only
            // one that shows the progress bar.
            switch (subscriber.Status) {
                case "unknown":
                case "":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_unknown);
                    break;
                case "armed":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_central_armada_act);
                    break;
                case "disarmed":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_central_lista_desarmada_on);
                    break;
                case "partialarmed":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_central_noche_act2);
                    break;
                case  "firealarm":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_firealarm);
                    break;
                case  "entrytime":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_entrytime);
                    break;
                case "timeout":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_timout);
                    break;
                case "onconfigurationrequest":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_configrequest);
                    break;
                case "alarm":
                    holder.status.setVisibility(View.INVISIBLE);
                    // Resource id 0 clears the static image before the animation for the status
                    // string is set.
                    holder.status.setImageResource(0);
                    holder.imgAnimStatus.setVisibility(View.VISIBLE);
                    holder.imgAnimStatus.setImageAnimForStatus(subscriber.Status);
                    break;
                case "onrequest":
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    // clearStatus hid the bar at the start of this bind, so it stays visible only
                    // while the status remains "onrequest".
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.imgAnimStatus.setVisibility(View.INVISIBLE);
                    holder.status.setImageResource(R.mipmap.ic_unknown);
                    break;
            }

            // Each error code makes its icon blink between full and zero alpha on a linear 1 s
            // cycle that reverses, with 0.9 as the view's base alpha. Unlisted codes keep the
            // cleared alpha. clearStatus clears the blinks of the previous bind first.
            for (int i = 0; i < subscriber.errorStatus.size(); i++) {
                // errorStatus must not be null. A code listed twice starts a new animation on the
                // same icon, which replaces the first one.
                switch (subscriber.errorStatus.get(i)) {
                    case "alarmmemory":

                        holder.alarm_memory.setAlpha(0.9F);

                        // The animated alpha is multiplied by the view alpha of 0.9, so the icon
                        // is drawn from 0.9 down to 0. Halfway through the first second it is at
                        // 0.45.
                        Animation memAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        memAnimation.setDuration(1000); //1 second duration for each animation cycle
                        memAnimation.setInterpolator(new LinearInterpolator());
                        memAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        // With REVERSE each repeat runs backwards, so the icon fades out over 1 s
                        // and back in over the next, giving one full blink every 2 s.
                        memAnimation.setRepeatMode(Animation.REVERSE);
                        holder.alarm_memory.startAnimation(memAnimation);
                        break;
                    case "lowbattery":

                        float alpha_default_value_lowbt = 0.9F;

                        holder.lowbattery.setAlpha(alpha_default_value_lowbt);

                        Animation batAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        batAnimation.setDuration(1000); //1 second duration for each animation cycle
                        batAnimation.setInterpolator(new LinearInterpolator());
                        batAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        batAnimation.setRepeatMode(Animation.REVERSE);
                        holder.lowbattery.startAnimation(batAnimation);
                        break;
                    case "deprogrammedclock":

                        float alpha_default_value_depclock = 0.9F;

                        holder.deprogrammedclock.setAlpha(alpha_default_value_depclock);

                        Animation clkAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        clkAnimation.setDuration(1000); //1 second duration for each animation cycle
                        clkAnimation.setInterpolator(new LinearInterpolator());
                        clkAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        clkAnimation.setRepeatMode(Animation.REVERSE);
                        holder.deprogrammedclock.startAnimation(clkAnimation);
                        break;

                    case "networkfailure":

                        float alpha_default_value_neterror = 0.9F;

                        holder.networkfailure.setAlpha(alpha_default_value_neterror);

                        Animation netAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        netAnimation.setDuration(1000); //1 second duration for each animation cycle
                        netAnimation.setInterpolator(new LinearInterpolator());
                        netAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        netAnimation.setRepeatMode(Animation.REVERSE);
                        holder.networkfailure.startAnimation(netAnimation);

                        break;
                    case "transmitterfailure":

                        float alpha_default_value_trxerror = 0.9F;

                        holder.transmitterfailure.setAlpha(alpha_default_value_trxerror);

                        Animation txtAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        txtAnimation.setDuration(1000); //1 second duration for each animation cycle
                        txtAnimation.setInterpolator(new LinearInterpolator());
                        txtAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        txtAnimation.setRepeatMode(Animation.REVERSE);
                        holder.transmitterfailure.startAnimation(txtAnimation);
                        break;

                    case "disconnected":

                        float alpha_default_value_discerror = 0.9F;

                        holder.disconnected.setAlpha(alpha_default_value_discerror);

                        Animation disAnimation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
                        disAnimation.setDuration(1000); //1 second duration for each animation cycle
                        disAnimation.setInterpolator(new LinearInterpolator());
                        disAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
                        disAnimation.setRepeatMode(Animation.REVERSE);
                        holder.disconnected.startAnimation(disAnimation);
                        break;

                    case "none":
                    default:
                        break;
                }
            }


            // Read again on every row bind.
            String userRole = App.getPrefs(mycontext).getString(App.SHARED_ROLE, null);
            String userId = App.getPrefs(mycontext).getString(App.SHARED_USER_ID, null);
            // The marker is hidden when the role is missing, empty or "user", when an installer or
            // administrator views a subscriber with Support set, for a superadministrator, or when
            // the stored user id equals the owner's id. Otherwise it shows; for example, role
            // "installer" with Support false and a different owner shows it. userId and Parent are
            // read only when every earlier test fails, and the presenter's onListItemClick applies
            // the same rule.
            if (userRole == null || userRole.equals("user") ||
                    userRole.equals("") ||
                    (((userRole.equals("installer")) || (userRole.equals("administrator"))) && subscriber.Support) ||
                    (userRole.equals("superadministrator")) ||
                    (userId.equals(subscriber.Parent._id))) {
                holder.prohibido.setVisibility(View.INVISIBLE);
            } else {
                holder.prohibido.setVisibility(View.VISIBLE);
            }
            // With no avatar the row shows no picture, as a fresh row does.
            if (subscriber.ownerAvatar != null){
                // ownerAvatar is set in the presenter's user lookup callback, which triggers no
                // list refresh, so a newly fetched avatar appears from the next bind of this row.
                // The string is converted to a Bitmap again on every bind.
                Bitmap croppedImg = MyAccountActivity.StringToBitMap(subscriber.ownerAvatar);
                holder.profilePictureView.setImageBitmap(croppedImg);
            } else {
                holder.profilePictureView.setImageDrawable(null);
            }
        }

        return convertView;
    }

    /**
     * Error icons stop blinking and drop to 0.1 alpha so they look inactive, and alarm memory is
     * hidden fully. The progress bar and the animated status image are hidden and the animation is
     * stopped.
     */
    public void clearStatus(ViewHolder h){
        // 0.1 keeps inactive icons faintly visible, and the blink loop in getView raises the icons
        // for codes that are present to 0.9.
        float alpha_default_value = 0.1F;
        h.alarm_memory.setAlpha(0.0f);
        h.lowbattery.setAlpha(alpha_default_value);
        h.deprogrammedclock.setAlpha(alpha_default_value);
        h.networkfailure.setAlpha(alpha_default_value);
        h.transmitterfailure.setAlpha(alpha_default_value);
        h.disconnected.setAlpha(alpha_default_value);
        h.alarm_memory.clearAnimation();
        h.lowbattery.clearAnimation();
        h.deprogrammedclock.clearAnimation();
        h.networkfailure.clearAnimation();
        h.transmitterfailure.clearAnimation();
        h.disconnected.clearAnimation();
        h.progressBar.setVisibility(View.INVISIBLE);
        h.imgAnimStatus.setVisibility(View.INVISIBLE);
        h.progressBar.setVisibility(View.INVISIBLE);
        h.imgAnimStatus.stop();
    }

    /**
     * One is created per inflated row and kept in the row's tag. Its fields are filled once at
     * inflation and are not reassigned in this adapter.
     */
    class ViewHolder {
        TextView tvAccountCode;
        TextView tvSubscriberName;
        AnimatedImageView imgAnimStatus;
        ImageView status;
        AnimationDrawable jri_requested_animation;
        ImageView prohibido;
        ImageView lowbattery;
        ImageView alarm_memory;
        ImageView deprogrammedclock;
        ImageView networkfailure;
        ImageView transmitterfailure;
        ImageView disconnected;
        ProgressBar progressBar;
        ImageView imgSwipeMenu;
        ImageView profilePictureView;

    }
}
