/*
 * Lists, loads, updates, sends and deletes invitations through InvitationApi, reporting to caller
 * callbacks. The list and invite calls take an InvitationRequest argument, while get, update and
 * delete address one invitation by id. Each method needs a token from getTokenAndCheck and does
 * nothing without one. Otherwise the call runs on a new thread, results come back on the main
 * thread, and actionTerminate runs through doOnTerminate when the stream ends. Every method except
 * performDeleteInvitation marks the view refreshing before sending.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.InvitationApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseListResponse;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.invitation.InvitationRequest;

import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvitationInteractor extends BaseInteractor {

    /**
     * Receives the list from performGetInvitations, or the converted ApiError.
     */
    public interface InvitationListCallback {
        void onInvitationListReceived(List<Invitation> invitations);
        void onError(ApiError error);
    }

    /**
     * Receives one invitation from performGetInvitation, or the converted ApiError.
     */
    public interface InvitationCallback {
        void onInvitationReceived(Invitation invitation);
        void onError(ApiError error);
    }

    /**
     * Stores the view and context in inherited fields used by the request methods.
     */
    public InvitationInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * The request object is sent unchanged, and the response's results list goes to the callback
     * without checks.
     */
    public void performGetInvitations(InvitationRequest invitation, final InvitationListCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().getInvitations(token, invitation).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseListResponse<Invitation>>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    ApiError apiError = handleError(e);
                    callback.onError(apiError);
                }

                @Override
                public void onNext(BaseListResponse<Invitation> response) {
                    callback.onInvitationListReceived(response.results);
                }
            });
        }
    }

    /**
     * onNext clears refreshing before handing over the invitation from the response's results
     * field.
     */
    public void performGetInvitation(String invitationId, final InvitationCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().getInvitation(token, invitationId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Invitation>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ApiError ae = handleError(e);
                    callback.onError(ae);
                }

                @Override
                public void onNext(BaseResponse<Invitation> invitationResponse) {
                    baseView.setRefresing(false);
                    Invitation invitation = invitationResponse.results;
                    callback.onInvitationReceived(invitation);
                }
            });
        }
    }

    /**
     * Refreshing is cleared before onSuccess, so the view is no longer marked refreshing when the
     * caller's success handler runs.
     */
    public void performUpdateInvitation(String invitationId, InvitationRequest updatedInvitation,
                                        final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().updateInvitation(token, invitationId, updatedInvitation).subscribeOn(Schedulers.newThread())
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
                    baseView.setRefresing(false);
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * Any JSON body from inviteUser counts as success; the body is not read.
     */
    public void performInviteUser(InvitationRequest invitation, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().inviteUser(token, invitation).subscribeOn(Schedulers.newThread())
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
     * No setRefresing(true) call is made here, so the view's refreshing state is left as it is
     * while the delete runs.
     */
    public void performDeleteInvitation(String invitationId, final BaseInteractorCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            getApi().deleteInvitation(token, invitationId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<JSONObject>() {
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
     * Typed shortcut for the inherited getApi, used by every request method in this class.
     */
    private InvitationApi getApi() {
        return getApi(InvitationApi.class);
    }

}
