/*
 * Renders each zone as a row with its name and a marker whose selected state follows the zone's
 * _selected_ flag. Recycled rows are reused through a ViewHolder kept in the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.zenravel.argos.ui.zone.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Zone;

import java.util.List;

public class ZonesSelectAdapter extends ArrayAdapter<Zone> {

    public ZonesSelectAdapter(Context context, List<Zone> zones) {
        super(context, R.layout.row_item_select, zones);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_item_select, null);
            holder = new ViewHolder();
            holder.tvZoneName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Zone zone = getItem(position);
        if (zone != null) {
            holder.tvZoneName.setText(zone.Name);
            // setSelected drives the marker's selected drawable state, so toggling _selected_ and
            // redrawing changes the marker.
            holder.imgSelectPoint.setSelected(zone._selected_);
        }
        return convertView;
    }

    /**
     * Caches the two child views of a row.
     */
    class ViewHolder {
        TextView tvZoneName;
        ImageView imgSelectPoint;
    }
}
