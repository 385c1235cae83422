/*
 * Keeps the image list and the selected index for the gallery grid and the image screen. Both
 * reach it through getSharedInstance and are notified through the views list. onCreate reads
 * subscriber, zone and deleted-picture ids from the intent, then refresh asks GalleryInteractor
 * for the images. loadData refills the existing images list in place, leaving out ids recorded in
 * delImages. Each registered view then gets refreshList, plus the selected index, arrow enablement
 * and a "n / total" title from refreshUI. deleteCurrentImage sends the selected image id to
 * SubscriberInteractor as a deleted picture. If that succeeds, it records the id locally and
 * reloads. onDestroy clears the singleton, so a later getSharedInstance starts with a fresh
 * presenter.
 */
package com.zenravel.argos.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.DebugHelper;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.GalleryInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.subscriber.SubscriberRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gallery Screen logic.
 */

public class GalleryPresenter extends BasePresenter {

    /**
     * Intent extra keys, written by newGalleryActivity and read back in onCreate.
     */
    public static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    public static final String EXTRA_ZONE_ID = "extra_zone_id";
    public static final String DELETED_PICTURES = "deleted_pictures";
    public static final String EXTRA_IMAGE_OBJECT = "extra_image_object";

    /**
     * The one presenter shared by the gallery and image screens until onDestroy sets it to null.
     */
    private static GalleryPresenter sInstance;

    private List<GalleryView> views;
    private final GalleryInteractor interactor;
    private final SubscriberInteractor subscriberInteractor;

    private GalleryPresenter(GalleryView view, Context context) {
        super(context, view);
        views = new ArrayList<>();
        views.add(view);

        // Created once here and only cleared and refilled later, so adapters that hold this list
        // keep seeing the current images.
        images = new ArrayList<>();
        delImages = new ArrayList<>();

        interactor = new GalleryInteractor(context, baseView);
        subscriberInteractor = new SubscriberInteractor(context, baseView);
    }

    public static Intent newGalleryActivity(Context context, String zoneId, String subscriberId,
                                            ArrayList<String> deletedImages) {

        // Starts GalleryActivity. The deleted ids passed here become delImages in onCreate.
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_ZONE_ID, zoneId);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        intent.putStringArrayListExtra(DELETED_PICTURES, deletedImages);
        return intent;

    }


    /**
     * A second caller's context is ignored; it only joins the view list. The image screen leaves
     * the list at its destroy.
     */
    public static GalleryPresenter getSharedInstance(GalleryView view, Context context) {
        // The first caller creates the presenter. Later callers, such as the image screen, are
        // added to the views list of the same instance.
        if (sInstance == null) {
            sInstance = new GalleryPresenter(view, context);
        } else {
            sInstance.addView(view);
        }
        return sInstance;
    }


    public String getSubscriberId() {

        return subscriberId;
    }


    private String zoneId;

    /**
     * -1 means no image chosen yet. onListItemClick, the pager and the arrow buttons change it.
     */
    private int imagePositionSelected = -1;

    private void addView(GalleryView view) {
        views.add(view);
    }

    public void removeView(GalleryView view) {
        views.remove(view);
    }

    private List<Image> images;
    private String subscriberId;
    private ArrayList<String> delImages;

    public void onCreate(Intent intent) {

        // delImages is replaced here by the intent's list, dropping the empty list made in the
        // constructor.
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        zoneId = intent.getStringExtra(EXTRA_ZONE_ID);
        delImages = intent.getStringArrayListExtra(DELETED_PICTURES);

        // Shortcut
        if (DebugHelper.SHORTCUT_ACTIVITY == GalleryActivity.class) {

            // When the debug shortcut targets this screen, a fixed subscriber id replaces the
            // extra.
            subscriberId = "567613f56aeb46fe35eada29";
        }

        // The first load starts only after the ids from the intent are set, since refresh copies
        // them into the request.
        refresh();
    }

    public void onDestroy() {
        // Only the singleton reference is cleared. Views still holding this presenter keep using
        // it.
        sInstance = null;
    }


    public void onImageActivityResume() {
        // Lets the image screen bring its pager, arrows and title back in line with the current
        // selection.
        refreshUI();
    }

    public void refresh() {

        // An Image object serves as the query: only its subscriber and zone fields are set.
        Image imageParams = new Image();
        imageParams.Subscriber = subscriberId;
        imageParams.Zone = zoneId;


        performGetImages(imageParams);
    }


    private void loadData(List<Image> result) {

        if (images != null) {
            Set<String> set;
            // The deleted ids go into a set for quick lookup. For example, results with ids a, b
            // and c and a deleted list of b leave images as a and c.
            set = new HashSet<>(delImages);

            // Cleared in place rather than replaced, so adapters wrapping this list see the new
            // contents.
            images.clear();
            // Free account restriction
            if ("free".equals("free")) {
                int nImgOK = 0;
                for (int nImg = 0; nImg < result.size(); nImg++) {
                    if (set.contains(result.get(nImg)._id) == false) {
                        images.add(result.get(nImg));
                        nImgOK++;
                    }
                }
            } else {
                for (int nImg = 0; nImg < result.size(); nImg++) {
                    if (set.contains(result.get(nImg)._id) == false) {
                        images.add(result.get(nImg));
                    }
                }
            }
        }

    }

    public List<Image> getImages() {
        return images;
    }

    private void performGetImages(Image imageParams) {
        interactor.performGetImages(imageParams, new GalleryInteractor.ImageListCallbacks() {
            @Override
            public void onImagesRetrieved(List<Image> result) {
                // Refills the list before any view redraws, so each refreshList sees the new
                // images.
                loadData(result);
                for (GalleryView view : views) {
                    view.refreshList();
                    // Runs once per registered view, and each run updates every view. With two
                    // views, each one receives the pager state twice.
                    refreshUI();
                }
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    private void performDeleteImage(String imageId) {

        interactor.performDeleteImage(imageId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                refresh();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    public void onListItemClick(int position) {

        // The selection is stored before the image screen opens, so that screen starts on the
        // tapped image.
        imagePositionSelected = position;

        // Started from the context given when the singleton was created.
        Intent intent = new Intent(context, ImageActivity.class);
        context.startActivity(intent);
    }

    public void onPreviousImageClick() {
        // No bounds check here. The arrow enable flags set by refreshUI are what keep the index
        // inside the list.
        imagePositionSelected--;
        refreshUI();
    }

    public void onNextImageClick() {
        imagePositionSelected++;
        refreshUI();
    }

    public void onPageSelected(int position) {
        imagePositionSelected = position;
        refreshUI();
    }

    public void setPagerLastItem() {
        refreshUI();
    }

    private void refreshUI() {
        for (GalleryView view : views) {
            // For example, index 0 with 5 images disables previous, enables next because 0 < 4,
            // and sets the title "1 / 5". With index -1 and no images, both arrows are disabled
            // and the title is "0 / 0".
            view.setPagerItem(imagePositionSelected);
            view.setPreviousImageEnabled(imagePositionSelected > 0);
            view.setNextImageEnabled(imagePositionSelected < (images.size() - 1));

            String titleText = (imagePositionSelected + 1) + " / " + images.size();
            view.setTitle(titleText);
        }
    }

    public void addImageToDeletedCollection(String img) {
        delImages.add(img);
    }

    public void deleteCurrentImage() {

        SubscriberRequest sReq = new SubscriberRequest();
        // Needs a valid selection. An index of -1 or one past the end makes images.get throw.
        sReq.deletedPictures = images.get(imagePositionSelected)._id;

        subscriberInteractor.performUpdateSubscriber(subscriberId, sReq, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // The image sent, even if the selection changed meanwhile.
                addImageToDeletedCollection(sReq.deletedPictures);
                // Reloads so the deleted image leaves the list, because loadData now filters its
                // id.
                refresh();
            }

            @Override
            public void onError(ApiError apiError) {
                // The id is not recorded on failure, so the image stays in the list.
                Toast.makeText(context, R.string.api_failure, Toast.LENGTH_LONG).show();
            }
        });
    }

}
