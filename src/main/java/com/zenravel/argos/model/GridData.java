package com.zenravel.argos.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * An item of a thumbnail grid: its name and source, and the drawable shown as its thumb.
 * Subclasses draw the thumb in DrawItem.
 */
@SuppressWarnings("unused")
public class GridData {

    public String name;

    public String url;

    public String user;

    public String password;

    public long id;

    /**
     * Drawable resource id of the thumb, or 0 when the thumb comes from image_file.
     */
    public int image;

    /**
     * Path of the image file of the thumb, or null.
     */
    public String image_file;

    /**
     * The thumb to draw, loaded by DrawItem from image_file or image.
     */
    protected Drawable draw;

    /**
     * True while a newly loaded thumb has not been drawn yet.
     */
    protected boolean isUpdate;

    public GridData(String name, String url, String user, String password, long id, int image, String image_file) {
        this.name = name;
        this.url = url;
        this.user = user;
        this.password = password;
        this.id = id;
        this.image = image;
        this.image_file = image_file;
    }

    /**
     * Loads the thumb drawable when it is not loaded yet. The base class draws nothing itself.
     * @return FALSE, so the subclass draws the thumb.
     */
    public boolean DrawItem(Context context, View view, float thumbWidth, float thumbHeight, float shadowRadius, PointF shadowDirection) {
        if (draw == null) {
            if (image_file != null) {
                draw = Drawable.createFromPath(image_file);
            } else if (image != 0) {
                draw = ContextCompat.getDrawable(context, image);
            }
            isUpdate = draw != null;
        }
        return false;
    }
}
