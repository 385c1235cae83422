/*
 * Wraps the ZoneApi calls that read, create, change and delete zones, fetch a device's default
 * zone settings and ask a camera for a picture. Each public method fetches the session token and,
 * when there is one, hands the Retrofit Observable to one of two helpers. getZone serves the calls
 * that answer with a zone, and send serves the calls whose answer only means success. Both helpers
 * turn the view's refresh indicator on first, run the request on a new thread, deliver results on
 * the main thread and let the inherited actionTerminate run when the stream ends.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.ZoneApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.zone.ZoneRequest;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Zone create, read, update and delete, the default config of a device and the capture request
 * of a camera zone. Every call needs a stored session token and silently does nothing without one.
 */
public class ZoneInteractor extends BaseInteractor {

    /**
     * Serves both performGetZone and perforGetZoneDefaultConfig. A caller that passes one callback
     * to both cannot tell from the callback which call answered.
     */
    public interface ZoneCallback {
        void onZoneRetrieved(Zone zone);
        void onError(ApiError apiError);
    }

    /**
     * Only stores the view and context, fields inherited from BaseInteractor. The view must not be
     * null, because both helpers call its setRefresing.
     */
    public ZoneInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * Reads one zone by id and hands it to the callback on the main thread.
     */
    public void performGetZone(String zoneId, final ZoneCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            getZone(getApi().getZone(token, zoneId), callback);
        }
    }

    /**
     * Asks the default settings of the device with that serial number.
     */
    public void perforGetZoneDefaultConfig(String serialNumber, final ZoneCallback callback) {
        // The default config arrives as a Zone, so it goes through the same getZone path as a
        // stored zone.
        String token = getTokenAndCheck();
        if (token != null) {
            getZone(getApi().getDefaultConfig(token, serialNumber), callback);
        }
    }

    /**
     * Creates a zone from the request body. The callback only learns of success, not the new zone.
     */
    public void performCreateZone(ZoneRequest zoneRequest, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            send(getApi().createZone(token, zoneRequest), callback);
        }
    }

    /**
     * Sends the whole ZoneRequest for the zone with that id.
     */
    public void performUpdateZone(String zoneId, ZoneRequest zoneRequest, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            send(getApi().updateZone(token, zoneId, zoneRequest), callback);
        }
    }

    /**
     * Deletes the zone with that id, through the same send path as create and update.
     */
    public void performDeleteZone(String zoneId, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            send(getApi().deleteZone(token, zoneId), callback);
        }
    }

    /**
     * Asks the camera of the zone to take a picture.
     */
    public void performGetZoneImage(String zoneId, final BaseInteractorCallback callback) {
        // The answer body is not read, so the callback only learns that the request succeeded, not
        // anything the camera produced.
        String token = getTokenAndCheck();
        if (token != null) {
            send(getApi().getZoneImage(token, zoneId), callback);
        }
    }

    /**
     * The callback receives only the results of the response wrapper.
     */
    private void getZone(Observable<BaseResponse<Zone>> request, final ZoneCallback callback) {
        baseView.setRefresing(true);
        // Nothing is sent until subscribe. The work then runs on a new thread, and observeOn
        // brings every callback back to the main thread.
        request.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(actionTerminate)
                .subscribe(new Observer<BaseResponse<Zone>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // handleError converts the Throwable into the ApiError the callback gets.
                        // onCompleted is empty, so this is the only failure report.
                        callback.onError(handleError(e));
                    }

                    @Override
                    public void onNext(BaseResponse<Zone> zoneResponse) {
                        // Unlike send, this path turns the indicator off itself before the
                        // callback runs, in addition to actionTerminate at the end of the stream.
                        baseView.setRefresing(false);
                        callback.onZoneRetrieved(zoneResponse.results);
                    }
                });
    }

    /**
     * Success is reported from onNext, which also runs for an empty body.
     */
    private void send(Observable<JSONObject> request, final BaseInteractorCallback callback) {
        // Turned on before subscribing, so the indicator covers the whole request.
        baseView.setRefresing(true);
        request.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(actionTerminate)
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(handleError(e));
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        // The JSONObject is ignored: reaching onNext is what counts as success.
                        callback.onSuccess();
                    }
                });
    }

    /**
     * A typed shortcut to the inherited generic getApi for ZoneApi.
     */
    private ZoneApi getApi() {
        return getApi(ZoneApi.class);
    }
}
