/*
 * Binds each Output to a row with its name, activation switch and progress bar, reusing recycled
 * rows through a ViewHolder kept in the view tag. Switch changes are re-sent to the ListView as
 * item clicks with the switch as the view, so OutputsActivity.onItemClick handles toggles and row
 * taps in one place.
 */
package com.zenravel.argos.ui.output.list;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Output;

import java.util.List;

public class OutputsAdapter extends ArrayAdapter<Output> {

    public OutputsAdapter(Context context, List<Output> outputs) {
        super(context, R.layout.row_output, outputs);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent){
        final ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_output, null);

            holder = new ViewHolder();
            holder.tvOutputName = (TextView) convertView.findViewById(R.id.tv_output_name);
            holder.switchOutput = ((SwitchCompat) convertView.findViewById(R.id.switch_output));
            holder.progressbarButtons = ((ProgressBar) convertView.findViewById(R.id.progressbar_buttons));

            // The listener is attached once, when the row is inflated. It reads the position that
            // each bind stores in the holder, so a recycled row reports the output it now shows.
            holder.switchOutput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton switchCompat, boolean checked) {
                    ListView lv = (ListView) parent;
                    // The switch is passed as the clicked view so the activity can tell the toggle
                    // apart by its id. The position is the adapter position, without any header
                    // offset.
                    lv.performItemClick(switchCompat, holder.position, 0); // needed to trigger onItemClick
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stored before setChecked below, because setChecked calls the listener when the state
        // changes, and that call must report this row's position, not the recycled row's old one.
        holder.position = position;

        Output output = getItem(position);

        // A null item leaves whatever the recycled row showed before.
        if (output != null) {
            holder.tvOutputName.setText(output.Name);
            holder.switchOutput.setChecked(output.isActivated());
            boolean show = output.mustShowProgressButtons();
            // The switch and the progress bar swap places, as in the detail header. INVISIBLE
            // keeps the row layout stable.
            holder.switchOutput.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            holder.progressbarButtons.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Cached in the row's tag so a recycled row skips the findViewById calls. position is
     * rewritten on every bind.
     */
    class ViewHolder{
        TextView tvOutputName;
        SwitchCompat switchOutput;
        public ProgressBar progressbarButtons;
        int position;
    }

}
