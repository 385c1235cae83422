/*
 * Holds an image record with its zone, area, creation timestamps and owning subscriber. It also
 * offers helpers that build a display caption, a request parameter object and a list of sample
 * images. getImageDataText builds the caption from Area and Zone, then appends the creation date
 * converted by DateUtils.
 */
package com.zenravel.argos.model;

import com.zenravel.argos.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates an Image.
 */
@SuppressWarnings("unused")
public class Image implements Serializable {

    public String Zone;

    /**
     * No-argument constructor used by createImageParams, which fills only Subscriber and Zone.
     */
    public Image(){

    }
    public String Area;

    public String _id;
    public String Url;

    public String Description;

    public String Created;
    public String Creation;
    public String Subscriber;

    public Image(String url) {
        Url = url;
    }

    /**
     * An empty Area gives a caption with only the zone, an empty Zone gives one with only the
     * area, and otherwise both appear; e.g. Area "A1" and Zone "Z2" give "Area: A1 Zone: Z2"
     * followed by a line with the date.
     */
    public String getImageDataText() {
        if (Area.equals("")) {
            return "Zone: " + Zone + "\n" + getFormattedCreatedDate();
        } else {
            if (Zone.equals("")) {
                return "Area: " + Area + "\n" + getFormattedCreatedDate();
            } else
                return "Area: " + Area + " Zone: " + Zone + "\n" + getFormattedCreatedDate();
        }
    }

    public static Image createImageParams(String subscriberId,String zoneId){
        Image image = new Image();
        image.Subscriber = subscriberId;
        image.Zone = zoneId;
        return image;
    }

    public String getFormattedCreatedDate() {
        return DateUtils.convertDateApiToUserFormat(Created);
    }

    /**
     * Builds one Image per hard-coded URL, keeping array order; only Url is set on each.
     */
    public static List<Image> getTestImagesUrls() {
        String[] testImages = {
                "http://g-ecx.images-amazon.com/images/G/01/img15/pet-products/small-tiles/23695_pets_vertical_store_dogs_small_tile_8._CB312176604_.jpg",
                "http://www.doglistener.co.uk/sites/default/files/Cuddling%20dogs.jpg",
                "http://d30nr4b2k915ua.cloudfront.net/wp-content/uploads/2015/09/15115214/is-pepto-bismol-ok-for-dogs.jpg",
                "http://d121tcdkpp02p4.cloudfront.net/clim/93053/Giles-front-view-1.jpg"
        };

        List<Image> res = new ArrayList<>();

        for (int i = 0; i < testImages.length; i++) {
            Image img = new Image(testImages[i]);
            res.add(img);
        }

        return res;
    }
}
