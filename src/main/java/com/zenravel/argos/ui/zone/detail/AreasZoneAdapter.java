package com.zenravel.argos.ui.zone.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Area;

import java.util.List;

/**
 * Lists the names of the areas a zone belongs to; it reads the presenter's list and does not copy
 * it. The rows are not selectable, so the selection mark of the row layout stays hidden.
 */
public class AreasZoneAdapter extends ArrayAdapter<Area> {

    public AreasZoneAdapter(Context context, List<Area> areas) {
        super(context, R.layout.row_item_select, areas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_item_select, null);
            holder = new ViewHolder();
            holder.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            convertView.findViewById(R.id.img_select_point).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Area area = getItem(position);
        if (area != null) {
            holder.tvAreaName.setText(area.Name);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvAreaName;
    }
}
