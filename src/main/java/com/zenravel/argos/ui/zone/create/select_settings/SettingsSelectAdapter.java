package com.zenravel.argos.ui.zone.create.select_settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Setting;

import java.util.List;

/**
 * Shows each setting value with its selection mark; it reads the presenter's list and does not
 * copy it. A selected value that must show input (device type) also shows an input whose text is
 * kept in the value's inputText.
 */
public class SettingsSelectAdapter extends ArrayAdapter<Setting.ValueSetting> {

    public SettingsSelectAdapter(Context context, List<Setting.ValueSetting> settings) {
        super(context, R.layout.row_setting_select, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_setting_select, null);
            holder = new ViewHolder();
            holder.tvSettingName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);
            holder.editSettingInput = (EditText) convertView.findViewById(R.id.edit_setting_input);
            // The watcher writes to the value the row shows now, so a recycled row updates the
            // right value.
            holder.editSettingInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.valueSetting != null) {
                        holder.valueSetting.inputText = s.toString();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Setting.ValueSetting valueSetting = getItem(position);
        if (valueSetting != null) {
            holder.tvSettingName.setText(valueSetting.Description);
            holder.imgSelectPoint.setSelected(valueSetting._selected_);
            // Unbound while the text is set, so binding does not change the value's input.
            holder.valueSetting = null;
            holder.editSettingInput.setText(valueSetting.inputText);
            holder.valueSetting = valueSetting;
            holder.editSettingInput.setVisibility(valueSetting._selected_ && valueSetting.mustShowInput ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvSettingName;
        ImageView imgSelectPoint;
        EditText editSettingInput;
        Setting.ValueSetting valueSetting;
    }
}
