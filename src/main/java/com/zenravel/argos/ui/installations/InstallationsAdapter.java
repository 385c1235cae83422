/*
 * Binds Installation items to list rows showing name, address, a map icon and the owner's avatar.
 * Rows are reused through the ViewHolder kept in each row's tag. Taps on the map and swipe-menu
 * icons become item clicks on the parent ListView with the icon as the clicked view, so the list's
 * single item-click listener handles them along with row taps.
 */
package com.zenravel.argos.ui.installations;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.ui.my_account.MyAccountActivity;

import java.util.List;

public class InstallationsAdapter extends ArrayAdapter<Installation> {

    public InstallationsAdapter(Context context, List<Installation> installations) {
        super(context, R.layout.row_installation, installations);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A fresh row inflates its layout and looks up its child views; a recycled row gets the
        // holder stored in its tag instead.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_installation, null);
            holder.tvInstallationName = (TextView) convertView.findViewById(R.id.tv_installation_name);
            holder.tvInstallationAddress = (TextView) convertView.findViewById(R.id.tv_installation_address);
            holder.imgAddressMapIcon = (ImageView) convertView.findViewById(R.id.img_address_map_icon);
            holder.imgOpenSwipeMenuIcon = (ImageView) convertView.findViewById(R.id.img_open_swipe_menu);
            holder.profilePictureView = (ImageView) convertView.findViewById(R.id.profileImageView);
            // Storing the holder in the tag means findViewById runs only once per inflated row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind so recycled rows report their current position
        holder.imgAddressMapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });
        holder.imgOpenSwipeMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        Installation installation = getItem(position);

        if (installation != null) {
            holder.tvInstallationName.setText(installation.Name);
            holder.tvInstallationAddress.setText(installation.getAddressData());
            // An empty address collapses the text with GONE, while a missing location only hides
            // the map icon with INVISIBLE, so the icon keeps its space in the layout.
            holder.tvInstallationAddress.setVisibility(installation.getAddressData().isEmpty() ? View.GONE : View.VISIBLE);
            holder.imgAddressMapIcon.setVisibility(installation.hasLocationData() ? View.VISIBLE : View.INVISIBLE);

            if(installation.ownerAvatar != null){
                // ownerAvatar is a string that MyAccountActivity.StringToBitMap turns into a
                // bitmap. When it is null, the row shows no picture, as a fresh row does.
                Bitmap croppedImg = MyAccountActivity.StringToBitMap(installation.ownerAvatar);
                holder.profilePictureView.setImageBitmap(croppedImg);
            } else {
                holder.profilePictureView.setImageDrawable(null);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views so rebinding a recycled row skips the lookups.
     */
    class ViewHolder {
        TextView tvInstallationName;
        TextView tvInstallationAddress;
        ImageView imgAddressMapIcon;
        ImageView imgOpenSwipeMenuIcon;
        ImageView profilePictureView;
    }
}
