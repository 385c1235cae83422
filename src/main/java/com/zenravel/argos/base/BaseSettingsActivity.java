/*
 * Base for screens with the settings menu: it routes menu items to account, password, invitations,
 * app settings, logout and the update check. It shows the pending invitations count both as a
 * badge TextView and in the invitations menu item title. As a PendingInvitationsView it gets
 * counts through onNumPendingInvitationsReceived, and the badge is hidden on every resume until a
 * new count arrives. Layouts using this base must contain R.id.tv_invitations_indicator, since
 * onResume uses it without a null check.
 */
package com.zenravel.argos.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsPresenter;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsView;
import com.zenravel.argos.ui.login.LoginPresenter;
import com.zenravel.argos.ui.my_account.MyAccountActivity;
import com.zenravel.argos.ui.settings_menu.app_settings.AppSettingsActivity;
import com.zenravel.argos.ui.settings_menu.update_email.UpdateEmailActivity;
import com.zenravel.argos.ui.settings_menu.update_pass.UpdatePassActivity;
import com.zenravel.argos.util.GetLatestVersion;
import com.zenravel.argos.util.Util;

import java.util.concurrent.ExecutionException;

public abstract class BaseSettingsActivity extends BaseActivity implements PendingInvitationsView {

    private TextView tvInvitationsNumIndicator;
    /**
     * Stays null until the menu is created, which is why onNumPendingInvitationsReceived checks
     * it.
     */
    private MenuItem itemInvitations;
    private int pendingInvitations;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        tvInvitationsNumIndicator = (TextView) findViewById(R.id.tv_invitations_indicator);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the badge on each resume; it becomes visible again only when a positive count
        // arrives.
        tvInvitationsNumIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        itemInvitations = menu.findItem(R.id.menu_settings_invitations);
        // The count may have arrived before the menu was built.
        itemInvitations.setTitle(String.format(getString(R.string.invitations_x), pendingInvitations));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true for the items handled here; ids that are not listed go to the superclass through
        // default.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_settings_my_account:
                startActivity(new Intent(this, MyAccountActivity.class));
                break;

            case R.id.menu_settings_update_pass:
                startActivity(new Intent(this, UpdatePassActivity.class));
                break;

            case R.id.menu_settings_update_email:
                startActivity(new Intent(this, UpdateEmailActivity.class));
                break;

            case R.id.menu_settings_invitations:
                Intent intent = PendingInvitationsPresenter.newPendingInvitationsActivity(this);
                startActivity(intent);
                break;

            case R.id.menu_settings_appSettings:
                startActivity(new Intent(this, AppSettingsActivity.class));
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
            // Case labels placed after default still match their ids; default applies only to ids
            // with no case.
            case R.id.menu_settings_logout:
                logout();
                break;
            case R.id.menu_check_updates:
                checkForUpdates();
                break;
        }
        return result;
    }

    public void checkForUpdates() {
        String currentVersion = Util.getCurrentVersion(this);
        String latestVersion = null;
        int latestVerNumberMajor;
        int currentVerNumberMajor;
        int latestVerNumberMinor, currentVerNumberMinor;
        boolean newAppVersionAvailable = false;
        String msgCurVer;

        try {
            // get() waits for the result, so the calling thread is blocked until the fetch
            // finishes; an interrupt or a task failure ends the method without any dialog.
            latestVersion = new GetLatestVersion().execute().get();
        } catch (InterruptedException e) {
            return;
        } catch (ExecutionException e) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_app);

        // check latestVersion
        String lastVer[] = latestVersion.split("-");
        String currentVer[] = currentVersion.split("-");
        if (lastVer.length >= 1 && currentVer.length >= 1) {
            lastVer = lastVer[0].split("\\.");
            currentVer = currentVer[0].split("\\.");
            if (lastVer.length >= 1 && currentVer.length >= 1) {
                // Numbers are compared, not strings. Latest "3.1" against current "2.9" gives an
                // update through the major check, and "2.10" against "2.9" gives an update through
                // the minor check. When the majors are equal but either side has no minor, the
                // else-if is false, so no update is reported.
                latestVerNumberMajor = Integer.valueOf(lastVer[0]);
                currentVerNumberMajor = Integer.valueOf(currentVer[0]);
                if ((currentVerNumberMajor == latestVerNumberMajor) && lastVer.length >= 2 && currentVer.length >= 2) {
                    latestVerNumberMinor = Integer.valueOf(lastVer[1]);
                    currentVerNumberMinor = Integer.valueOf(currentVer[1]);
                    if (currentVerNumberMinor < latestVerNumberMinor) {
                        newAppVersionAvailable = true;
                    }
                } else if (currentVerNumberMajor < latestVerNumberMajor) {
                    newAppVersionAvailable = true;
                }
            }
        }

        // Reads index 1 of the installed version, so it requires at least a major.minor form.
        msgCurVer = getString(R.string.update_checking_title) + " v" + currentVer[0] + "." + currentVer[1];
        builder.setTitle(msgCurVer);
        if (newAppVersionAvailable) {
            String mssg = getString(R.string.new_version_available) + ": v" + lastVer[0] +
                    "." + lastVer[1];
            builder.setMessage(mssg);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store listing through a market: URI for the fixed package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenravel.argos.free")));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            String mssg = getString(R.string.last_version_installed);
            builder.setMessage(mssg);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // Not cancelable, so only the dialog buttons close it.
        builder.setCancelable(false);
        builder.show();
    }

    public void logout() {
        // Clear token
        App.getPrefs(this).edit().remove(App.SHARED_TOKEN).commit();
        startActivity(LoginPresenter.newLoginActivity(this));
    }

    /**
     * Required by PendingInvitationsView; this screen does not show a list, so nothing happens.
     */
    @Override
    public void refreshList() {
        // Just a callBack in case this activity is used inside
    }

    @Override
    public void onError(int typeError, String errorMessage) {
        // Just a callBack in case this activity is used inside
    }

    @Override
    public void onNumPendingInvitationsReceived(int numInvitations) {

        if (tvInvitationsNumIndicator != null) {
            // Shown only for positive counts; the text is updated either way.
            tvInvitationsNumIndicator.setVisibility(numInvitations > 0 ? View.VISIBLE : View.INVISIBLE);
            tvInvitationsNumIndicator.setText(String.valueOf(numInvitations));
        }

        // Update the title
        pendingInvitations = numInvitations;
        if (itemInvitations != null)
            itemInvitations.setTitle(String.format(getString(R.string.invitations_x), numInvitations));

    }
}
