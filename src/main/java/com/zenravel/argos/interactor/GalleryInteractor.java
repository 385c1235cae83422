/*
 * Lists images matching a filter and deletes single images through GalleryApi, reporting to caller
 * callbacks and, for an empty list, alerting the user. Each method needs a token from
 * getTokenAndCheck and does nothing without one. Otherwise it marks the view refreshing, runs the
 * call on a new thread and handles the result on the main thread. Each one clears the refreshing
 * state in its own success and error handlers, in addition to the actionTerminate attached through
 * doOnTerminate.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.R;
import com.zenravel.argos.api.GalleryApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseListResponse;

import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GalleryInteractor extends BaseInteractor {


    /**
     * Receives either the image list from performGetImages or the ApiError made by handleError.
     */
    public interface ImageListCallbacks {
        void onError(ApiError error);
        void onImagesRetrieved(List<Image> images);
    }

    public GalleryInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * The callback gets the list before the alert is shown, so an empty list still reaches the
     * caller, followed by an alert whose title and message come from the gallery and no_images
     * string resources.
     */
    public void performGetImages(Image imageParams, final ImageListCallbacks imageListCallbacks) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().getImages(token,imageParams).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseListResponse<Image>>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    baseView.setRefresing(false);
                    ApiError ae = handleError(e);
                    imageListCallbacks.onError(ae);
                }

                @Override
                public void onNext(BaseListResponse<Image> imagesResponse) {
                    baseView.setRefresing(false);
                    List<Image> images = imagesResponse.results;
                    imageListCallbacks.onImagesRetrieved(images);
                    if (images.isEmpty()) {
                        baseView.alert(context.getString(R.string.gallery), context.getString(R.string.no_images));
                    }
                }
            });
        }
    }

    /**
     * Success is signalled from onCompleted rather than onNext, so it fires once the request
     * stream finishes, whatever body the server returned; onNext ignores the body.
     */
    public void performDeleteImage(String imageId, final BaseInteractorCallback baseInteractorCallback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().deleteImage(token, imageId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                @Override
                public void onCompleted() {
                    baseView.setRefresing(false);
                    baseInteractorCallback.onSuccess();
                }

                @Override
                public void onError(Throwable e) {
                    baseView.setRefresing(false);
                    baseInteractorCallback.onError(handleError(e));
                }

                @Override
                public void onNext(JSONObject response) {}
            });
        }
    }


    /**
     * Typed shortcut for the inherited getApi, used by both request methods.
     */
    private GalleryApi getApi() {
        return getApi(GalleryApi.class);
    }

}
