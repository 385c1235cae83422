/*
 * Sends the user read, update and delete requests of the UserApi service with the stored session
 * token, and hands each outcome to the caller's callback on the main thread. Every call follows
 * the same order: it fetches the token, turns on the view's refresh indicator, subscribes to the
 * Retrofit Observable and lets the inherited actionTerminate run when the stream ends, on success
 * or error. Failures reach the callback only after handleError has turned the Throwable into an
 * ApiError.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.UserApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * User read, update and delete calls; each does nothing when there is no token.
 */
public class UserInteractor extends BaseInteractor {

    /**
     * Receives the outcome of performGetUser, always on the main thread.
     */
    public interface UserCallback {
        void onUserRetrieved(User user);
        void onError(ApiError error);
    }

    /**
     * Only stores the view and context, fields inherited from BaseInteractor. The view must not be
     * null, because every request turns its refresh indicator on.
     */
    public UserInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * The callback receives the results of the response wrapper.
     */
    public void performGetUser(String userId, final UserCallback callback) {
        // A null token ends the call here, so neither the callback nor the refresh indicator is
        // touched.
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            // The request goes out only on subscribe. subscribeOn moves that work to a new thread,
            // and observeOn brings every callback back to the main thread, where views may be
            // touched.
            getApi().getUser(token, userId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<User>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onCompleted is empty, so this is the only failure report the caller
                            // gets.
                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(BaseResponse<User> userResponse) {
                            // If the body has no results field, Gson leaves it null, and that null
                            // is what the callback receives.
                            callback.onUserRetrieved(userResponse.results);
                        }
                    });
        }
    }

    /**
     * Success is reported from onNext, which also runs for an empty body.
     */
    public void performUpdateUser(String userId, User updatedUser, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().updateUser(token, userId, updatedUser)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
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
                            // The parsed JSONObject is never read: reaching onNext is what counts
                            // as success.
                            callback.onSuccess();
                        }
                    });
        }
    }

    /**
     * Deletes the user with that id, with the same token check, threading and callbacks as
     * performUpdateUser.
     */
    public void performDeleteUser(String userId, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().deleteUser(token, userId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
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
                            // As with the update, the body is ignored and any parsed answer means
                            // success.
                            callback.onSuccess();
                        }
                    });
        }
    }

    /**
     * A typed shortcut to the inherited generic getApi, used by every request in this class.
     */
    private UserApi getApi() {
        return getApi(UserApi.class);
    }
}
