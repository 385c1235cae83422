/*
 * Fills grid cells with images loaded by Picasso, trying the local cache before the network. Each
 * cell uses a ViewHolder stored as the view's tag, holding the image view and a progress bar. The
 * bar is shown when a load starts and hidden when a load attempt finishes. The first request uses
 * NetworkPolicy.OFFLINE, so Picasso skips the network and serves only from its cache. If that
 * fails, the error callback issues a second, unrestricted request for the same URL into the same
 * image view. That attempt hides the bar whether it succeeds or fails, so a cell never keeps
 * spinning. The copies imageUrl and holder1 are final so the anonymous callbacks can use them.
 */
package com.zenravel.argos.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the GridView in the Gallery Screen.
 */

public class GalleryAdapter extends ArrayAdapter<Image> {

          public GalleryAdapter(Context context, List<Image> images) {
                    // Passes the list to ArrayAdapter, which keeps that same list object, so
                    // changes the presenter makes to it appear after a notify.
                    super(context, R.layout.grid_item_image, images);
          }

          class ViewHolder {
                    ImageView imgImage;
                    ProgressBar progressbarImage;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {

                    ViewHolder holder;

                    if (convertView == null) {
                              // Inflated without a parent, so the GridView attaches the cell
                              // itself.
                              convertView = View.inflate(getContext(), R.layout.grid_item_image, null);

                              holder = new ViewHolder();
                              holder.imgImage = (ImageView) convertView.findViewById(R.id.img_image);
                              holder.progressbarImage = (ProgressBar) convertView.findViewById(R.id.progressbar_image);

                              convertView.setTag(holder);

                    } else {
                              // Reuses the cached child views instead of calling findViewById
                              // again on every bind.
                              holder = (ViewHolder) convertView.getTag();
                    }

                    Image image = getItem(position);

                    // A null item leaves the recycled cell as it was, with no load started.
                    if (image != null) {

                              // Shown before each load because a recycled cell may have hidden it
                              // for a previous image.
                              holder.progressbarImage.setVisibility(View.VISIBLE);
                              final String imageUrl = image.Url;
                              // The callbacks run later, so they need a final copy of the holder.
                              final ViewHolder holder1 = holder;
                              Picasso.with(getContext())
                                          .load(imageUrl)
                                          .networkPolicy(NetworkPolicy.OFFLINE)
                                          .into(holder.imgImage, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                              // A cache hit finishes in one step, and the bar is
                                                              // hidden straight away.
                                                              holder1.progressbarImage.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onError() {

                                                              //Try again online if cache failed

                                                              Picasso.with(getContext())
                                                                          .load(imageUrl)
                                                                          .into(holder1.imgImage, new Callback() {
                                                                                    @Override
                                                                                    public void onSuccess() {
                                                                                              holder1.progressbarImage.setVisibility(View.INVISIBLE);
                                                                                    }

                                                                                    @Override
                                                                                    public void onError() {
                                                                                              // Hidden on failure too, so the cell does not spin
                                                                                              // forever. The image view keeps whatever it showed
                                                                                              // before.
                                                                                              holder1.progressbarImage.setVisibility(View.INVISIBLE);
                                                                                    }
                                                                          });
                                                    }
                                          });
                    }

                    return convertView;
          }
}
