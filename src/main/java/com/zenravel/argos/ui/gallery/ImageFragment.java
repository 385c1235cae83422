/*
 * Displays one gallery image inside the pager. The Image model comes in through newInstance as a
 * serializable argument, is read back in onCreate, and is used in onCreateView to load the picture
 * with Picasso and to build a caption from area, zone and creation date. A progress bar stays
 * visible until Picasso reports either success or failure.
 */
package com.zenravel.argos.ui.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {
    private static final String ARG_IMAGE = "arg_image";
    private Image image;

    private ImageView imgImage;
    private TextView tvImageData;
    private ProgressBar progressbarImage;

    /**
     * The image travels in the arguments Bundle rather than a constructor, which lets the
     * framework rebuild the fragment with the same image after recreation.
     */
    public static ImageFragment newInstance(Image image) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            image = (Image) getArguments().getSerializable(ARG_IMAGE);
        }
    }

    private void findViews(View layout) {
        imgImage = (ImageView) layout.findViewById(R.id.img_image);
        tvImageData = (TextView) layout.findViewById(R.id.tv_image_data);
        progressbarImage = (ProgressBar) layout.findViewById(R.id.progressbar_image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = View.inflate(getContext(), R.layout.fragment_image, null);
        findViews(layout);

        progressbarImage.setVisibility(View.VISIBLE);
        // The picture is resized to 400 by 400 before display. Both callbacks hide the progress
        // bar, so a failed load does not leave it spinning.
        Picasso.with(getContext()).load(image.Url).resize(400,400).into(imgImage, new Callback() {
            @Override
            public void onSuccess() {
                progressbarImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                progressbarImage.setVisibility(View.INVISIBLE);
            }
        });

        Resources res = getResources();
        // The caption takes one of three shapes, with labels from string resources. If Zone is
        // empty it is "area label : A" then the date on a new line. If Area is empty it is "zone
        // label : Z" then the date. Otherwise it is "area label : A  zone label : Z" then the
        // date. If both are empty, the first branch wins and shows the area label with no value.
        if (image.Zone.equals("")){
            tvImageData.setText(res.getString(R.string.area) + " : " + image.Area + "\n"
                    + image.getFormattedCreatedDate());
        } else if (image.Area.equals("")){
            tvImageData.setText(res.getString(R.string.zone) + " : " + image.Zone + "\n"
                    + image.getFormattedCreatedDate());
        } else {
            tvImageData.setText(res.getString(R.string.area) + " : " + image.Area + "  "
                    + res.getString(R.string.zone) + " : "+image.Zone + "\n"
                    + image.getFormattedCreatedDate());
        }

        return layout;
    }

}
