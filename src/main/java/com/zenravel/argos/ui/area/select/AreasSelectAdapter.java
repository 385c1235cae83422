package com.zenravel.argos.ui.area.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Area;

import java.util.List;

/**
 * Shows each area with its selection mark; it reads the shared list and does not copy it.
 */
public class AreasSelectAdapter extends ArrayAdapter<Area> {

    public AreasSelectAdapter(Context context, List<Area> areas) {
        super(context, R.layout.row_item_select, areas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_item_select, null);
            holder = new ViewHolder();
            holder.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Area area = getItem(position);
        // Rows are recycled, so the selected state is set on every bind.
        if (area != null) {
            holder.tvAreaName.setText(area.Name);
            holder.imgSelectPoint.setSelected(area._selected_);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvAreaName;
        ImageView imgSelectPoint;
    }
}
