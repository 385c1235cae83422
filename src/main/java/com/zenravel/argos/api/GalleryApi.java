/*
 * Declares gallery calls that list images and delete one by id, each sent with the caller's
 * authorization header.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.common.BaseListResponse;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface GalleryApi {
    /**
     * Listing uses POST so the Image filter can travel as a JSON body; the reply is a
     * BaseListResponse of images.
     */
    @POST("v1/gallery")
    Observable<BaseListResponse<Image>> getImages(@Header("authorization") String authorization,  @Body Image filter);

    @DELETE("v1/gallery/{imageId}")
    Observable<JSONObject> deleteImage(@Header("authorization") String authorization, @Path("imageId") String imageId);

}
