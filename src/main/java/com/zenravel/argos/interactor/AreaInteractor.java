/*
 * Loads a single area and sends area updates through AreaApi, reporting results to caller-supplied
 * callbacks. Both request methods first get a token from the inherited getTokenAndCheck and return
 * without calling the callback when it is null. Otherwise each one marks the view as refreshing
 * and runs the call on a new thread. Results come back on the Android main thread, so callbacks
 * may touch the UI, and the inherited actionTerminate runs through doOnTerminate when the stream
 * ends.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.AreaApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AreaInteractor extends BaseInteractor {

    /**
     * Receives the outcome of performGetArea: the area taken from the response's results field, or
     * an ApiError built by handleError.
     */
    public interface AreaCallback {
        void onAreaRetrieved(Area area);
        void onError(ApiError error);
    }

    /**
     * Stores the view and context in inherited fields; both request methods use baseView before
     * anything is sent.
     */
    public AreaInteractor(Context context, BaseView baseView ) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * Only onNext clears the refreshing state itself; on error the callback gets the converted
     * ApiError, and any other cleanup is left to actionTerminate.
     */
    public void performGetArea(String areaId, final AreaCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().getArea(token, areaId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<BaseResponse<Area>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(handleError(e));
                }

                @Override
                public void onNext(BaseResponse<Area> areaResponse) {
                    baseView.setRefresing(false);
                    Area area = areaResponse.results;
                    callback.onAreaRetrieved(area);
                }
            });
        }
    }

    /**
     * Success is reported from onNext, so onSuccess runs whenever the server returns a JSON body;
     * the body itself is not read.
     */
    public void performUpdateStatusArea(String areaId, Area updatedArea, final BaseInteractorCallback callback) {
    String token = getTokenAndCheck();
    if (token != null) {
        baseView.setRefresing(true);
        getApi().updateArea(token, areaId, updatedArea).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(actionTerminate).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ApiError apiError = handleError(e);
                callback.onError(apiError);
            }

            @Override
            public void onNext(JSONObject response) {
                callback.onSuccess();
            }
        });
    }
}

    /**
     * Narrows the inherited generic getApi to AreaApi so the request methods can call it without a
     * class argument.
     */
    private AreaApi getApi() {
        return getApi(AreaApi.class);
    }

}
