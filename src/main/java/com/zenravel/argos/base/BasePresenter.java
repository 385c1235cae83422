/*
 * Base of every presenter: it keeps the context and the optional view given by the screen, and
 * gives access to the app preferences and the App. The constructor only stores its arguments, so
 * a presenter may be built with a null context or view (the installations fragments do).
 */
package com.zenravel.argos.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenravel.argos.App;

public abstract class BasePresenter {

    protected Context context;
    protected BaseView baseView;

    public BasePresenter(Context context, BaseView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    /**
     * Called by the screen once its views exist; presenters that read the intent override it.
     */
    public void onCreate(Intent intent) {
    }

    /**
     * Reloads the presenter's data; presenters with data to reload override it.
     */
    public void refresh() {
    }

    protected SharedPreferences getPrefs() {
        return App.getPrefs(context);
    }

    protected App getApp() {
        return (App) context.getApplicationContext();
    }
}
