/*
 * Base of the fragments shown inside a BaseActivity: it keeps that activity in baseActivity once
 * attached, gives the app preferences and passes the BaseView feedback on to the activity.
 */
package com.zenravel.argos.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.zenravel.argos.App;

public class BaseFragment extends Fragment implements BaseView {

    /**
     * The activity this fragment is attached to; set in onAttach.
     */
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) getActivity();
    }

    public SharedPreferences getPrefs() {
        return App.getPrefs(getActivity());
    }

    //
    // BaseView, shown by the activity
    //

    @Override
    public void showProgressDialog(String progressDialogMsg) {
        baseActivity.showProgressDialog(progressDialogMsg);
    }

    @Override
    public void hideProgressDialog() {
        baseActivity.hideProgressDialog();
    }

    @Override
    public void toast(String message) {
        baseActivity.toast(message);
    }

    @Override
    public void toast(int stringRes) {
        baseActivity.toast(stringRes);
    }

    @Override
    public void alert(String title, String message) {
        baseActivity.alert(title, message);
    }

    @Override
    public void alert(String message) {
        baseActivity.alert(message);
    }

    @Override
    public void setRefresing(boolean isLoading) {
        baseActivity.setRefresing(isLoading);
    }

    @Override
    public void onInvalidToken() {
        baseActivity.onInvalidToken();
    }
}
