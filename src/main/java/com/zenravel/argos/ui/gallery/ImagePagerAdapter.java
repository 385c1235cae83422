package com.zenravel.argos.ui.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenravel.argos.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * One ImageFragment per gallery image; it keeps its own copy of the list, so a reload of the
 * presenter's list does not change the pages under the pager.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<Image> images;

    public ImagePagerAdapter(FragmentManager fm, List<Image> images) {
        super(fm);
        this.images = new ArrayList<>(images);
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
