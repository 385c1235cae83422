/*
 * Builds one list row per Event, showing its description, code and formatted creation date as
 * three lines of text, plus an icon picked by the event code. Rows are recycled through a
 * ViewHolder stored as the row's tag, which avoids repeated view lookups.
 */
package com.zenravel.argos.ui.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Event;

import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event> {
    public EventsAdapter(Context context,
                         List<Event> events) {
        super(context,
                R.layout.row_event,
                events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then cached in a holder
        // attached as the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.row_event, null);
            holder = new ViewHolder();
            holder.tvEvent = (TextView) convertView
                    .findViewById(R.id.tv_event);
            holder.tvEventIcon = (ImageView) convertView
                    .findViewById(R.id.tv_event_icon);
            convertView.setTag(holder);

        } else {
            // A recycled row reuses the holder cached when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Event event = getItem(position);
        // Text and icon are set only when the item and its code are present.
        if (event != null && event.Event != null) {
            String codeStr = getContext().getString(R.string.eventCodeTag);
            // Example: Description "Door" and code "1400" give "Door", then the eventCodeTag
            // string followed by ": 1400", then the formatted date, each on its own line.
            holder.tvEvent.setText(event.Description + "\n" + codeStr + ": " +  event.Event + "\n" + event.getFormattedCreatedDate());
            // A String switch compares codes with equals. Each group of codes selects one icon:
            // for example, "1609" gives ic_zona_galeria and any of the "34xx" codes listed gives
            // ic_central_armada_act.
            switch (event.Event) {
                case "1609":
                    holder.tvEventIcon.setImageResource(R.mipmap.ic_zona_galeria);
                    // Each branch sets VISIBLE explicitly, because a recycled row may have been
                    // made invisible by the default branch.
                    holder.tvEventIcon.setVisibility(View.VISIBLE);
                    break;
                case "1400":
                case "1401":
                case "1403":
                case "1407":
                case "1408":
                case "1409":
                case "1402":
                    holder.tvEventIcon.setImageResource(R.mipmap.ic_central_lista_desarmada_on);
                    holder.tvEventIcon.setVisibility(View.VISIBLE);
                    break;
                case "3400":
                case "3401":
                case "3403":
                case "3407":
                case "3408":
                case "3409":
                case "3402":
                    holder.tvEventIcon.setImageResource(R.mipmap.ic_central_armada_act);
                    holder.tvEventIcon.setVisibility(View.VISIBLE);
                    break;
                case "1120":
                case "1121":
                case "1122":
                case "1130":
                case "1131":
                case "1132":
                case "1133":
                case "1134":
                case "1135":
                case "1136":
                case "1138":
                case "1140":
                    holder.tvEventIcon.setImageResource(R.mipmap.ic_robo);
                    holder.tvEventIcon.setVisibility(View.VISIBLE);
                    break;
                case "1110":
                case "1111":
                case "1112":
                case "1115":
                case "1118":
                    holder.tvEventIcon.setImageResource(R.mipmap.ic_firealarm);
                    holder.tvEventIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned
                    // across rows with and without icons.
                    holder.tvEventIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's text and icon views after the first lookup.
     */
    class ViewHolder {
        TextView tvEvent;
        ImageView tvEventIcon;
    }
}
