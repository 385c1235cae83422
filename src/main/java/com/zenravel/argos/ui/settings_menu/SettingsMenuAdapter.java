/*
 * Shows menu option strings as rows of a one-text layout, reusing recycled rows through a holder
 * kept in the view tag. Each option goes through String.format with the argument 0, so a %d
 * placeholder shows 0 and plain text shows unchanged.
 */
package com.zenravel.argos.ui.settings_menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenravel.argos.R;

public class SettingsMenuAdapter extends ArrayAdapter<String> {

    class ViewHolder {
        TextView tvMenuOption;
    }

    public SettingsMenuAdapter(@NonNull Context context, @NonNull String[] menuOptions) {
        super(context, R.layout.row_settings_menu, menuOptions);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A new row looks up its text view once and stores the holder in its tag. A recycled row
        // reads that stored holder back, and the holder built above is dropped.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_settings_menu, null);
            holder.tvMenuOption = (TextView) convertView.findViewById(R.id.tv_menu_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String menuOption = getItem(position);

        holder.tvMenuOption.setText(String.format(menuOption, 0));

        return convertView;
    }
}
