/*
 * Binds each Area to a row showing its name, an optional account code, armed and disarmed icons,
 * and either those buttons or a progress bar. Taps on either icon are forwarded to the ListView as
 * item clicks for the row's current position, so the list's own item-click listener handles them
 * and can tell the icons apart by the clicked view. A flag set through showAreasAlert decides
 * whether rows of areas in "alarm" status are drawn activated.
 */
package com.zenravel.argos.ui.area.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.util.Util;

import java.util.List;

public class AreasAdapter extends ArrayAdapter<Area> {

	private boolean showAreasAlert;

    public AreasAdapter(Context context, List<Area> objects) {
		super(context, R.layout.row_area, objects);
	}

    /**
     * Redraws all rows so the new flag takes effect at once.
     */
    public void showAreasAlert(boolean showAlerts) {
        showAreasAlert = showAlerts;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_area, null);
			holder = new ViewHolder();

            holder.tvAreaName = (TextView) convertView.findViewById(R.id.tv_area_name);
            holder.tvAccountCode = (TextView) convertView.findViewById(R.id.tv_account_code);
            holder.imgAreaDesarmada = (ImageView) convertView.findViewById(R.id.img_area_desarmada);
            holder.imgAreaArmada = (ImageView) convertView.findViewById(R.id.img_area_armada);
            holder.llButtonsProgress = (LinearLayout) convertView.findViewById(R.id.ll_buttons_progress);
            holder.progressbarButtons = (ProgressBar) convertView.findViewById(R.id.progressbar_buttons);

            // The parent is cast to ListView, so the adapter works only when attached to one; the
            // click is passed with id 0.
            holder.imgAreaDesarmada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).performItemClick(v, holder.position, 0);
                }
            });

            // The position is read from the holder, which each bind sets, so a recycled row reports
            // the area it now shows.
            holder.imgAreaArmada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).performItemClick(v, holder.position, 0);
                }
            });

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, whether the row is new or recycled, because the click listeners read
		// it.
		holder.position = position;

		final Area item = getItem(position);
		if(item != null) {
			holder.tvAreaName.setText(Util.UpdateAccentsInStr(item.Name));
            holder.tvAccountCode.setText(item.accountCode);
            holder.tvAccountCode.setVisibility(item.accountCode != null && !item.accountCode.isEmpty() ? View.VISIBLE : View.GONE);
            // With a null status, the selected and activated states keep whatever the recycled row
            // last showed.
            if(item.Status != null){
                holder.imgAreaArmada.setSelected(item.Status.equals("armed"));
                holder.imgAreaDesarmada.setSelected(item.Status.equals("disarmed"));
                convertView.setActivated(item.Status.equals("alarm") && showAreasAlert);
            }
            // The two views swap: while progress shows, the buttons become INVISIBLE rather than
            // GONE, so the row keeps their space.
            boolean show = item.mustShowProgressButtons();
            holder.llButtonsProgress.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            holder.progressbarButtons.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Stored as the row's tag so a recycled row reuses its looked-up views and its current
	 * position.
	 */
	class ViewHolder
	{
		TextView tvAreaName;
        TextView tvAccountCode;
        ImageView imgAreaDesarmada;
        ImageView imgAreaArmada;
        public LinearLayout llButtonsProgress;
        public ProgressBar progressbarButtons;
        int position;
    }

}
