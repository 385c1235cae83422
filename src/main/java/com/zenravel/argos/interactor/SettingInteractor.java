/*
 * Fetches one named list of settings through SettingApi for the current session.
 * performGetSettings sends only when getTokenAndCheck returns a token and runs the call on a new
 * thread. It delivers the whole BaseResponse, wrapper included, to SettingCallback on the main
 * thread, with errors converted by handleError. The method makes no baseView calls itself.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.SettingApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Setting;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingInteractor extends BaseInteractor {

    public SettingInteractor(Context context, BaseView baseView){
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * The label selects which list is requested, for example "deviceType". Without a token nothing
     * is sent and the callback is never called.
     */
    public void performGetSettings(String label, final SettingCallback callback){

        String token = getTokenAndCheck();
        if (token != null) {

            getApi().getSettings(token, label).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Setting>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(BaseResponse<Setting> settingResponse) {


                            // The wrapper is passed on as received, so callers can store or
                            // inspect all of it.
                            callback.onSettingRetrieved(settingResponse);
                        }
                    });
        }
    }

    private SettingApi getApi(){

        return getApi(SettingApi.class);
    }

    public interface SettingCallback{
        public void onSettingRetrieved(BaseResponse<Setting> setting);

        public void onError(ApiError error);
    }
}
