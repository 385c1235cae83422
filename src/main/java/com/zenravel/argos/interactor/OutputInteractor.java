/*
 * Reads, creates, updates and deletes a single output through OutputApi for the signed-in user.
 * Every method first asks getTokenAndCheck for the session token. When it is null, the method
 * sends nothing and calls no callback; otherwise the token goes with the request. The request runs
 * on a new thread and is observed on the main thread. Results reach OutputCallback for the single
 * fetch and BaseInteractorCallback otherwise, and errors are turned into an ApiError by
 * handleError.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.OutputApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Output;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.output.OutputRequest;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OutputInteractor extends BaseInteractor {

    public OutputInteractor(Context context, BaseView baseView) {

        this.baseView = baseView;
        this.context = context;
    }


    /**
     * Turns the refresh indicator on before the request and off again in onNext, before the
     * unwrapped results are handed to the callback. On error only the callback and actionTerminate
     * run.
     */
    public void performGetOutput(String outputId, final OutputCallback callback) {

        String token = getTokenAndCheck();
        if (token != null) {

            baseView.setRefresing(true);

            getApi().getOutput(token, outputId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Output>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(BaseResponse<Output> outputResponse) {

                            baseView.setRefresing(false);

                            // Only the results field is used; the BaseResponse wrapper is not
                            // passed on.
                            Output output = outputResponse.results;

                            callback.onOutputRetrieved(output);
                        }
                    });
        }
    }

    /**
     * Follows the fetch pattern: indicator on before sending, off in onNext, then onSuccess. The
     * JSON response is not inspected.
     */
    public void performUpdateOutput(String outputId, OutputRequest updateOutputRequest, final BaseInteractorCallback callback) {

        String token = getTokenAndCheck();
        if (token != null) {

            baseView.setRefresing(true);

            getApi().updateOutput(token, outputId, updateOutputRequest).subscribeOn(Schedulers.newThread())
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

                            baseView.setRefresing(false);

                            callback.onSuccess();

                        }
                    });
        }
    }

    /**
     * Sets the refresh indicator on but, unlike the update, does not set it off inside this
     * observer. Success comes from onNext, and the response body is ignored.
     */
    public void performCreateOutput(OutputRequest outputRequest, final BaseInteractorCallback callback) {

        String token = getTokenAndCheck();
        if (token != null) {

            baseView.setRefresing(true);

            getApi().createOutput(token, outputRequest).subscribeOn(Schedulers.newThread())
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

                            callback.onSuccess();
                        }
                    });
        }
    }

    /**
     * No dialog or indicator is shown for deletion. onSuccess comes from onNext, and the response
     * JSON is ignored.
     */
    public void performDeleteOutput(String outputId, final BaseInteractorCallback callback) {

        String token = getTokenAndCheck();

        if (token != null) {

            getApi().deleteOutput(token, outputId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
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
                        public void onNext(JSONObject jsonObject) {

                            callback.onSuccess();

                        }
                    });
        }
    }

    /**
     * Selects OutputApi as the interface the base class getApi(Class) provides.
     */
    private OutputApi getApi(){

        return getApi(OutputApi.class);
    }

    /**
     * Callback used only by performGetOutput; the other methods here report through
     * BaseInteractorCallback.
     */
    public interface OutputCallback{

        public void onError(ApiError error);

        public void onOutputRetrieved(Output output);
    }
}
