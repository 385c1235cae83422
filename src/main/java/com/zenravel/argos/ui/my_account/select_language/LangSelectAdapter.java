/*
 * An ArrayAdapter that draws each Language as a row_item_select row, with its name in the text and
 * its _selected_ flag on the point image. Recycled rows carry a ViewHolder in their tag, so the
 * child views are looked up only when a row is first inflated.
 */
package com.zenravel.argos.ui.my_account.select_language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Language;

import java.util.List;

/**
 * Shows each language with its selection mark; it reads the presenter's list and does not copy it.
 */
public class LangSelectAdapter extends ArrayAdapter<Language> {

    public LangSelectAdapter(Context context, List<Language> languages) {
        super(context, R.layout.row_item_select, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_item_select, null);
            holder = new ViewHolder();
            holder.tvLanguageName = (TextView) convertView.findViewById(R.id.tv_item_select_name);
            holder.imgSelectPoint = (ImageView) convertView.findViewById(R.id.img_select_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Language language = getItem(position);
        // A null entry in the list leaves a recycled row showing its previous language.
        if (language != null) {
            holder.tvLanguageName.setText(language.name);
            // setSelected sets the image's selected state, which a state-list drawable can show as
            // a mark.
            holder.imgSelectPoint.setSelected(language._selected_);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvLanguageName;
        ImageView imgSelectPoint;
    }
}
