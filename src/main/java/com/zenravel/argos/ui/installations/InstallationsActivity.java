/*
 * Hosts the installations screen, showing either a list or a map fragment in one container while
 * an InstallationsPresenter decides which. Menu actions, mode switches and refresh state pass
 * between the activity and the shared presenter. On each resume, pending invitations are
 * refreshed, and a one-shot installation held in the static uniqueInst, if set, is opened through
 * the presenter. An error of type 1 blocks the screen with a dialog whose only way out is logging
 * out.
 */
package com.zenravel.argos.ui.installations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsPresenter;
import com.zenravel.argos.ui.video.VideoActivity;

public class InstallationsActivity extends BaseSettingsActivity implements InstallationsView {

    private InstallationsPresenter presenter;
    private MenuItem menuItemMap;

    private Dialog proInfoDlg;
    private TextView tvProDlgEnter;

    /**
     * Static handoff: when non-null at resume, the presenter opens that installation's detail
     * screen. The field is then cleared, so each assignment opens the detail screen only once.
     */
    public static Installation uniqueInst = null;

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is fetched before super.onCreate, so getPresenter already returns it while
        // the base class sets up.
        presenter = InstallationsPresenter.getSharedInstance(this, this);

        if (presenter != null) {
            presenter.keepOnlyLastView();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installations);

        configureToolbar();

        // The list fragment is added first; later mode changes replace it in the same container. A
        // recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_instalaciones, new ListInstallationsFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh invitations presenter is obtained on every resume, and its refresh runs each
        // time the screen comes back.
        PendingInvitationsPresenter invitationPresenter = PendingInvitationsPresenter.getNewInstance(this, this);
        invitationPresenter.refresh();

        if (uniqueInst != null ){
            presenter.launchInstallationDetailActivity(uniqueInst);
            uniqueInst = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_installations, menu);
        // The menu item is kept so showInstalacionesInMode can swap its icon. That method needs
        // the menu to have been created first.
        menuItemMap = menu.findItem(R.id.menu_map_installations);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map item starts its activity and returns false; logout and every other item are
        // answered by the base class.
        boolean ret = false;
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.menu_map_installations:

                    Intent intent = new Intent(this, VideoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_settings_logout:
                    // The presenter's views are cleared before the base class handles logout.
                    presenter.clearViews();
                    ret = super.onOptionsItemSelected(item);
                    break;
                default:
                    ret = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return ret;
    }

    @Override
    public void refreshList() {

    }

    @Override
    public void showInstalacionesInMode(int mode) {
        // Mode 0 shows the list and gives the menu item the map icon; mode 1 shows the map and the
        // list icon. Any other value changes nothing. commitAllowingStateLoss lets the swap run
        // even after state was saved, at the cost of the change possibly being lost on restore.
        switch (mode) {
            case InstallationsPresenter.MODE_LIST:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_instalaciones, new ListInstallationsFragment())
                        .commitAllowingStateLoss();
                menuItemMap.setIcon(R.mipmap.ic_mapa);
                break;
            case InstallationsPresenter.MODE_MAP:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_instalaciones, new MapInstallationsFragment())
                        .commitAllowingStateLoss();
                menuItemMap.setIcon(R.mipmap.ic_lista);
                break;
        }
    }

    @Override
    public void setRefresing(boolean refresing) {
        super.setRefresing(refresing);
        // The refresh state is passed on to the presenter as well as to the base class.
        presenter.setRefresing(refresing);
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // Only error type 1 is acted on; any other type is ignored without a message.
        if (errorType == 1) {
            showBackToLoginAlert(errorMessage);
        }
    }

    private void showBackToLoginAlert(String errorMessage) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.error);
        ab.setMessage(errorMessage);
        ab.setPositiveButton(R.string.login_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        // Not cancelable, so back or an outside touch cannot dismiss it, and the only button logs
        // out.
        ab.setCancelable(false);
        ab.show();
    }



    @Override
    public void showvProDlg() {

        // A new dialog is built and shown on every call.
        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }


}
