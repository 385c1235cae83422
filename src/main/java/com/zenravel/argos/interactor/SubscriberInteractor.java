/*
 * Manages subscribers over SubscriberApi: fetching one, reading and writing its configuration,
 * recovering a PIN, and creating, updating and deleting. Every method takes the session token from
 * getTokenAndCheck first; when it is null, it sends nothing and calls no callback. Requests run on
 * a new thread and are observed on the main thread. Results go to SubscriberCallback or
 * BaseInteractorCallback, and failures become an ApiError via handleError. The form-writing calls
 * also clear the validation intro through showValidationErrorsIntro(false, null) when baseView is
 * a BaseFormView.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.R;
import com.zenravel.argos.api.SubscriberApi;
import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.subscriber.ConfigRequest;
import com.zenravel.argos.model.subscriber.SubscriberRequest;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubscriberInteractor extends BaseInteractor {

    public SubscriberInteractor(Context context, BaseView baseView){

        this.baseView = baseView;
        this.context = context;
    }

    /**
     * The indicator is switched off in onNext, before the unwrapped results go to the callback.
     */
    public void performGetSubscriber(String subscriberId, final SubscriberCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            getApi().getSubscriber(token, subscriberId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Subscriber>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            ApiError apiError = handleError(e);
                            callback.onError(apiError);
                        }

                        @Override
                        public void onNext(BaseResponse<Subscriber> subscriberResponse) {

                            baseView.setRefresing(false);

                            Subscriber subscriber = subscriberResponse.results;

                            callback.onSubscriberRetrieved(subscriber);

                        }
                    });
        }
    }


    /**
     * Success is reported once, from onNext.
     */
    public void getSubscriberConfig(String accountCode, final BaseInteractorCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            // The account code travels with the token; the JSON returned is never read, so callers
            // learn only success or failure.
            getApi().getSubscriberConfig(token, accountCode).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            ApiError apiError = handleError(e);
                            callback.onError(apiError);
                        }

                        @Override
                        public void onNext(JSONObject jsonObj) {


                            callback.onSuccess();

                        }
                    });
        }
    }


    /**
     * Reports success through onSubscriberRetrieved with null, so any SubscriberCallback used here
     * must accept a null subscriber.
     */
    public void performRecoverPin(String subscriberId, final SubscriberCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            getApi().recoverPin(token, subscriberId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            ApiError apiError = handleError(e);
                            callback.onError(apiError);
                        }

                        @Override
                        public void onNext(JSONObject jsonObj) {

                            callback.onSubscriberRetrieved(null);

                        }
                    });
        }
    }

    /**
     * The three values are wrapped in a ConfigRequest in the given order: code, address, val.
     */
    public void configSubscriber(String code, String address, String val, final BaseInteractorCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            ConfigRequest confReq = new ConfigRequest(code,address,val);

            getApi().configSubscriber(token, confReq).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        // Success is reported only here. By then onNext has already cleared the
                        // form's validation intro, and the dialog and indicator are reset just
                        // before the callback.
                        @Override
                        public void onCompleted() {

                            baseView.hideProgressDialog();
                            baseView.setRefresing(false);

                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {

                            ApiError ae = handleError(e);
                            callback.onError(ae);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            // Only form views get the validation update; any other BaseView is
                            // left untouched.
                            if (baseView instanceof BaseFormView){
                                ((BaseFormView)baseView).showValidationErrorsIntro(false,null);
                            }
                        }
                    });
        }
    }

    /**
     * onSuccess is called once, from onNext.
     */
    public void createSubscriber(SubscriberRequest subscriberReq, final BaseInteractorCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            getApi().createSubscriber(token, subscriberReq).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                            // Reached after onNext, so the form has been cleared and onSuccess
                            // already called by the time the dialog and indicator are reset.
                            baseView.hideProgressDialog();
                            baseView.setRefresing(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                            ApiError ae = handleError(e);
                            callback.onError(ae);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            if (baseView instanceof BaseFormView){
                                ((BaseFormView)baseView).showValidationErrorsIntro(false,null);
                            }

                            callback.onSuccess();
                        }
                    });
        }
    }

    /**
     * Unlike create, this observer does not reset the indicator. onSuccess follows the validation
     * reset in onNext, and the response JSON is not read.
     */
    public void performUpdateSubscriber(String subscriberId, SubscriberRequest updatedSubscriber, final BaseInteractorCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.setRefresing(true);

            getApi().updateSubscriber(token, subscriberId, updatedSubscriber).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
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

                            if (baseView instanceof BaseFormView){
                                ((BaseFormView)baseView).showValidationErrorsIntro(false,null);
                            }

                            callback.onSuccess();


                        }
                    });
        }
    }

    /**
     * Shows a progress dialog with the deleting text instead of the refresh indicator. onSuccess
     * comes from onNext, and the dialog and indicator are reset afterwards in onCompleted.
     */
    public void deleteSubscriber(String subscriberId, final BaseInteractorCallback callback){

        String token = getTokenAndCheck();
        if (token != null){

            baseView.showProgressDialog(context.getString(R.string.deleting));

            getApi().deleteSubscriber(token, subscriberId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                            baseView.hideProgressDialog();
                            baseView.setRefresing(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            // Llamamos a onSuccess desde la respuesta a la petición de borrado

                            callback.onSuccess();

                        }
                    });
        }
    }

    /**
     * Selects SubscriberApi as the interface the base class getApi(Class) provides.
     */
    private SubscriberApi getApi(){
        return getApi(SubscriberApi.class);
    }

    /**
     * onError gets the handled ApiError; onSubscriberRetrieved gets the fetched subscriber, or
     * null after a PIN recovery.
     */
    public interface SubscriberCallback{

        public void onError(ApiError error);

        public void onSubscriberRetrieved(Subscriber subscriber);
    }
}
