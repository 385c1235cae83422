/*
 * Lists, filters, loads, creates, updates and deletes installations through InstallationApi,
 * passing each result to a caller callback. Every method gets a token with getTokenAndCheck and
 * returns without any callback when it is null. Otherwise it marks the view refreshing, runs the
 * call on a new thread and observes on the main thread, with actionTerminate attached through
 * doOnTerminate. Errors reach the callback as ApiError values made by handleError. Create reports
 * success from onCompleted, while update and delete report it from onNext.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.InstallationApi;
import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseListResponse;
import com.zenravel.argos.model.common.BaseResponse;

import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InstallationInteractor extends BaseInteractor {

    /**
     * Receives a single installation loaded by performGetInstallation, or the converted error.
     */
    public interface InstallationCallback {
        void onInstallationRetrieved(Installation installation);
        void onError(ApiError error);
    }

    /**
     * Receives the list from getInstallations or getInstallationsFiltered, passed on from the
     * response's results field without checks.
     */
    public interface InstallationListCallback {
        void onInstallationsRetrieved(List<Installation> installations);
        void onError(ApiError error);
    }

    /**
     * Stores the view and context in inherited fields; every request method uses baseView before
     * sending.
     */
    public InstallationInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * Unlike performGetInstallation, the success path does not clear refreshing directly and
     * relies on actionTerminate.
     */
    public void getInstallations(final InstallationListCallback callback) {
        String token = getTokenAndCheck();
        if (token!=null){
            baseView.setRefresing(true);
            getApi(InstallationApi.class).getInstallations(token)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<BaseListResponse<Installation>>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    ApiError ae = handleError(e);
                    callback.onError(ae);
                }

                @Override
                public void onNext(BaseListResponse<Installation> installationResponse) {
                    callback.onInstallationsRetrieved(installationResponse.results);
                }
            });
        }
    }

    /**
     * filterText is forwarded unchanged to getInstallationsFiltered, and the returned list is
     * passed on as is.
     */
    public void getInstallationsFiltered(String filterText, final InstallationListCallback callback) {
        String token = getTokenAndCheck();
        if (token!=null){
            baseView.setRefresing(true);
            getApi(InstallationApi.class).getInstallationsFiltered(token, filterText)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseListResponse<Installation>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(BaseListResponse<Installation> listResponse) {
                            callback.onInstallationsRetrieved(listResponse.results);
                        }
                    });
        }
    }

    /**
     * onNext clears refreshing before handing the installation from the response's results field
     * to the callback.
     */
    public void performGetInstallation(String installationId, final InstallationCallback callback) {
        String token = getTokenAndCheck();
        if (token!=null) {
            baseView.setRefresing(true);
            getApi().getInstallation(token, installationId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Installation>>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ApiError ae = handleError(e);
                            callback.onError(ae);
                        }

                        @Override
                        public void onNext(BaseResponse<Installation> installationResponse) {
                            baseView.setRefresing(false);
                            Installation installation = installationResponse.results;
                            callback.onInstallationRetrieved(installation);
                        }
                    });
        }
    }

    /**
     * The installation argument is changed in place: its _id is set to the id in the server's
     * response. RxJava delivers onNext before onCompleted, so when the caller's onSuccess runs, it
     * can read the new id from the object it passed in.
     */
    public void createInstallation(final Installation installation, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().createInstallation(token, installation).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<BaseResponse<Installation>>() {
                @Override
                public void onCompleted() {
                    callback.onSuccess();
                }

                @Override
                public void onError(Throwable e) {
                    ApiError ae = handleError(e);
                    callback.onError(ae);
                }

                @Override
                public void onNext(BaseResponse<Installation> response) {
                    installation._id = response.results._id;
                    // clear errors
                    if (baseView instanceof BaseFormView)
                        ((BaseFormView)baseView).showValidationErrorsIntro(false, null);
                }
            });
        }
    }

    /**
     * The JSON body returned is not read; any onNext counts as success.
     */
    public void performUpdateInstallation(String installationId, Installation updatedInstallation,
                                          final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().updateInstallation(token, installationId, updatedInstallation).subscribeOn(Schedulers.newThread())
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
     * Deletion is reported as success as soon as the server sends a JSON body, before the stream
     * completes.
     */
    public void deleteInstallation(String installationId, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().deleteInstallation(token, installationId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<JSONObject>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ApiError ae = handleError(e);
                    callback.onError(ae);
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * Typed shortcut for the inherited getApi; the two list methods call
     * getApi(InstallationApi.class) directly, which is the same call.
     */
    private InstallationApi getApi() {
        return getApi(InstallationApi.class);
    }

}
