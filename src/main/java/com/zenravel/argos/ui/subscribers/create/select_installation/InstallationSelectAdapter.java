/*
 * Draws each installation as a row showing its name and a marker whose selected state follows the
 * installation's _selected_ flag. Rows are recycled: a new row stores its views in a ViewHolder
 * tag, and a reused row reads them back from that tag.
 */
package com.zenravel.argos.ui.subscribers.create.select_installation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Installation;

import java.util.List;

public class InstallationSelectAdapter extends ArrayAdapter<Installation> {

    public InstallationSelectAdapter(Context context, List<Installation> objects) {
        super(context, R.layout.row_item_select, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is thrown away when a row is reused, and the tagged holder is read instead.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_item_select, null);
            holder.tvInstallationName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Installation current = getItem(position);
        // A null item leaves a recycled row showing the installation it showed before.
        if (current != null) {
            holder.tvInstallationName.setText(current.Name);
            holder.imgSelectPoint.setSelected(current._selected_);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvInstallationName;
        ImageView imgSelectPoint;
    }
}
