/*
 * Binds event types to rows that show the code and description next to a switch. The switch's
 * starting state comes from each event's filtered flag. The constructor copies those flags into
 * positionArray, a per-position list that getView reads to set each switch and that the switch
 * listener updates. Each toggle also goes to the hosting ListView as an item click, which is how
 * the filter screen learns of it.
 */
package com.zenravel.argos.ui.events.events_filter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the ListView in the Events filter Screen.
 */

public class EventsFilterAdapter extends ArrayAdapter<Event> {

    Context context;
    List<Event> eventTypesList;
    /**
     * One checked state per row, indexed by adapter position. It is sized from the list at
     * construction, so it has entries only for the items present then.
     */
    ArrayList<Boolean> positionArray;

    public EventsFilterAdapter(Context context, List<Event> eventTypes) {
        super(context, R.layout.row_event_type, eventTypes);
        eventTypesList = eventTypes;
        this.context = context;
        // Copies each event's filtered flag so switch states survive row recycling without writing
        // back into the Event objects.
        positionArray = new ArrayList<>(eventTypes.size());
        for (int i = 0; i < eventTypes.size(); i++) {
            positionArray.add(eventTypes.get(i).filtered);
        }
    }

    class ViewHolder {
        TextView tvEvenTypeName;
        SwitchCompat switchEvent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Event rowItem = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with a null parent, so the row is not attached here and the ListView adds
            // it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_event_type, null);

            holder.tvEvenTypeName = (TextView) convertView.findViewById(R.id.tv_event_type_name);
            holder.switchEvent = (SwitchCompat) convertView.findViewById(R.id.switch_events);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.switchEvent.setOnCheckedChangeListener(null);

        }


        // The listener is installed before setChecked below. On a recycled row whose switch state
        // differs from the stored flag, setChecked fires this listener, which stores the same flag
        // again and forwards a click.
        holder.switchEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Records the new state so that when the row is rebound, setChecked restores
                    // it.
                    positionArray.set(position, true);

                } else {
                    positionArray.set(position, false);
                }

                // Forward the toggle to the list's item click listener
                ((ListView) parent).performItemClick(buttonView, position, 0);
            }
        });

        if (rowItem != null) {
            // Builds "x" + code + ": " + description. For example, code "E1" and description
            // "Alarm" give "xE1: Alarm". String.concat throws on a null argument, so a null Code
            // or Description fails here.
            String evCodPlusDesc = new String("x");
            evCodPlusDesc = evCodPlusDesc.concat(rowItem.Code).concat(": ");
            evCodPlusDesc = evCodPlusDesc.concat(rowItem.Description);
            holder.tvEvenTypeName.setText(evCodPlusDesc);
            holder.switchEvent.setVisibility(View.VISIBLE);
            holder.switchEvent.setChecked(positionArray.get(position));
        }

        return convertView;
    }


}
