package com.zenravel.argos.model;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.zenravel.argos.R;

/**
 * Responsible for drawing the thumbs on the gridview
 * Inherits from GridData.
 */
public class StreamItem extends GridData {

    /**
     * Constructor
     * @param name {@link String} Item name.
     * @param url {@link String} Item url.
     * @param user Item user.
     * @param password {@link String} Item password.
     * @param id Item id.
     * @param image Item image.
     * @param image_file {@link String} Item image file.
     */
    public StreamItem(String name, String url, String user, String password, long id, int image, String image_file) {
        super(name, url, user, password, id, image, image_file);
    }

    /**
     * Responsible for drawing a specific thumb with its corresponding text below.
     */
    @Override
    public boolean DrawItem(Context context, View view, float thumbWidth, float thumbHeight, float shadowRadius, PointF shadowDirection) {
        // The local drawing runs only when the parent's DrawItem returns false; a true from the
        // parent skips it.
        if (!super.DrawItem(context, view, thumbWidth, thumbHeight, shadowRadius, shadowDirection))
        {
            ImageView imbThumb = (ImageView)view.findViewById(R.id.document_item);

            // Software layering is set before the drawable is assigned.
            imbThumb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // When there is no drawable, false is returned and isUpdate is left as it was.
            if(draw == null)
                return false;

            imbThumb.setImageDrawable(draw);

            imbThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            isUpdate = false;
        }

        return true;
    }
}
