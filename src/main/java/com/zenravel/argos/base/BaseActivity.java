/*
 * Base of every screen: the toolbar of the shared view_toolbar include (with the back arrow for
 * second-level screens), the BaseView feedback (progress dialog, toasts, alerts) and the return to
 * the login screen when the token is no longer valid. Subclasses build their presenter before
 * super.onCreate and set their own content view after it; fonts come from Calligraphy.
 */
package com.zenravel.argos.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.ui.login.LoginPresenter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Built from the runtime class, so log lines name the concrete screen.
     */
    public final String TAG = this.getClass().getSimpleName();

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ProgressDialog progressDialog;

    /**
     * The presenter of the screen; may be null.
     */
    public abstract BasePresenter getPresenter();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Uses the layout's toolbar as the action bar. Needs the content view; calling it again does
     * nothing.
     */
    public void configureToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            if (toolbar != null) setSupportActionBar(toolbar);
        }
    }

    /**
     * Shows the back arrow in the toolbar; selecting it closes the screen.
     */
    public void configureSecondLevelActivity() {
        configureToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarTitle(int titleRes) {
        getSupportActionBar().setTitle(titleRes);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public App getApp() {
        return (App) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    // BaseView
    //

    @Override
    public void showProgressDialog(String progressDialogMsg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(progressDialogMsg);
        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every caller passes the title first and the message second.
     */
    @Override
    public void alert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void alert(String message) {
        alert(null, message);
    }

    /**
     * This base has no refresh indicator; screens with a swipe container override it and show
     * theirs.
     */
    @Override
    public void setRefresing(boolean isLoading) {
    }

    /**
     * The session is over: back to the login screen, leaving no signed-in screen behind.
     */
    @Override
    public void onInvalidToken() {
        startActivity(LoginPresenter.newLoginActivity(this));
        finish();
    }
}
