/*
 * Lists ringtone names in rows of the row_item_select layout, one name per row. A ViewHolder is
 * kept in each row's tag so that recycled rows skip the view lookups.
 */
package com.zenravel.argos.ui.settings_menu.app_settings.ringtones;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;

import java.util.List;

public class RingtoneSelectAdapter extends ArrayAdapter<String> {

	public RingtoneSelectAdapter(Context context, List<String> ringtoneNames) {
		super(context, R.layout.row_item_select, ringtoneNames);
	}

	class ViewHolder {
		TextView tvRingtoneName;
		ImageView imgSelectPoint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A fresh row is inflated and its views cached only when no recycled row is given.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_item_select, null);

			holder = new ViewHolder();
			holder.tvRingtoneName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
			holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String ringtoneName = getItem(position);
		// A null item leaves the recycled row's earlier text in place.
		if (ringtoneName != null) {
			holder.tvRingtoneName.setText(ringtoneName);
		}



		return convertView;
	}



}
