package com.zenravel.argos.ui.zone.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.zone.create.CreateZonePresenter;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.util.Util;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

import java.util.List;

/**
 * Zone grid screen. Zones are laid out in rows of views built by hand, not through ZonesAdapter;
 * each zone view is tagged "z" plus its index in the presenter's zone list.
 */
public class ZonesActivity extends BaseModalActivity implements ZonesView, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

  public static final String ZONES_ACTIVITY_ID = "ZonActID";

  /***** Context Menu ********/
  private static final int MENU_ZONE_PHOTO = Menu.FIRST;
  /**
   * These IDs match the item ids added in openPopupMenu: Menu.FIRST is 1, so photo=1, bypass=2,
   * details=3, config=4, exclusion=5. Item 0 is the zone name title and matches no case.
   */
  private static final int MENU_ZONE_BYPASS = Menu.FIRST + 1;
  private static final int MENU_ZONE_DETAILS = Menu.FIRST + 2;
  private static final int MENU_ZONE_CONFIG = Menu.FIRST + 3;
  private static final int MENU_ZONE_EXCLUSION = Menu.FIRST + 4;

  /**
   * The message is split on "_" and only 4-part messages are used. The third part must equal the
   * current subscriber id before a refresh runs. A missing "message" extra makes split throw a
   * NullPointerException.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      String message = intent.getStringExtra("message");
      String[] stringTokens = message.split("_");

      if (stringTokens.length == 4) {
        if (presenter.getSubscriberId().equals(stringTokens[2])) {
          presenter.refresh();

        }
      }
    }
  };
  /**
   * Index of the zone whose menu was opened last. Every menu action reads it, so it must be set
   * before the popup is shown.
   */
  int zonePressedForContextMenu;
  private static final int ZONES_PER_ROW = 4;
  public static final int WIDTH_VIEW_ZONE_IN_DP = 70;
  private ZonesPresenter presenter;
  private LinearLayout zonesLayout;  //Layout for zones container
  private TextView tvNewZone;
  private SwipeRefreshLayoutWrapper swipeContainer;
  private LinearLayout[] rowZonesLayout;
  View[] zonesGroupView;
  View[] zoneView;  //Array to hold each zone view.
  SharedSettings _set;

  private ImageView zoneImage;

  private int zPerRow;  //zones per row, derived from the smallest screen width

  /**
   * Rebuilds the whole grid on each call. An empty or null list leaves the grid empty. Rows are
   * filled with zonesByRow zones each, e.g. 10 zones at 4 per row gives ceil(10/4) = 3 rows, with 2
   * zones in the last row.
   */
  private void buildZonesView(int zonesByRow, List<Zone> zonesList) {
    zonesLayout.removeAllViews(); //empty the main zones container
    if (zonesList != null && zonesList.size() > 0) {
      String zString; //tag
      LayoutInflater li = LayoutInflater.from(this);  //Layout Inflater
      int totNumberOfZones = zonesList.size(); // total zones
      int numberOfRows = 1;
      if (totNumberOfZones > zonesByRow) {   //Check if we need more than one row ot place all zones.
        // zonesByRow must be above zero. With zero, the division yields infinity and the cast
        // gives Integer.MAX_VALUE, so the array allocation fails.
        numberOfRows = (int) Math.ceil((double) totNumberOfZones / zonesByRow);  //check many rows we need for all zones
      }

      View[] zonesRow = new View[numberOfRows];
      int rowCount;
      for (rowCount = 0; rowCount < zonesRow.length; rowCount++) {  //for all rows
        zonesRow[rowCount] = li.inflate(R.layout.view_row_zones, null, false);  //inflate one row layout
        // The row tag is looked up again by findViewWithTag below. Zone tags start with "z" so
        // they cannot clash with these numeric row tags.
        zonesRow[rowCount].setTag(String.valueOf(rowCount)); //set the row number as a tag
        zonesLayout.addView(zonesRow[rowCount]);  //Add this row to the main zones container
      }

      LinearLayout[] zonesRowLayout = new LinearLayout[numberOfRows];  //hold the layout of each row.
      ImageView[] views = new ImageView[totNumberOfZones]; // hold image for each zone inside each row layout

      for (rowCount = 0; rowCount < numberOfRows; rowCount++) { //for all rows
        zonesRowLayout[rowCount] = (LinearLayout) zonesLayout.findViewWithTag(String.valueOf(rowCount)); //get the row layout by it's tag.
        if (zonesRowLayout[rowCount] != null) {
          //add the rows zones to the row zones layout
          View[] zoneView = new View[zonesByRow]; //hold the zone info
          for (int zoneCounter = 0; zoneCounter < zonesByRow; zoneCounter++) { //for all zones inside of this row
            // The index rowCount * zonesByRow + zoneCounter is the zone's position in zonesList.
            // The same number goes into the tag, so later clicks map back to the presenter's list,
            // e.g. row 1, slot 2 at 4 per row is zone 6, tag "z6".
            if (rowCount * zonesByRow + zoneCounter < zonesList.size()) { //check if we still have zones.
              Zone zoneItem = zonesList.get(rowCount * zonesByRow + zoneCounter); //get zone item
              // Zones with a null Status are skipped. Their index is still used, so tags can have
              // gaps.
              if (zoneItem.Status != null) { // if not know then dont add it
                // The second character of Type being 'F' marks an excluded zone. Such zones are
                // hidden only when HideExcludedZones is set. Type must be at least 2 characters
                // long.
                if (zoneItem.Type.charAt(1) != 'F' || !_set.HideExcludedZones) {
                  zString = "z" + String.valueOf(rowCount * zonesByRow + zoneCounter); //Create Tag for the zone
                  zoneView[zoneCounter] = li.inflate(R.layout.view_zone, null, false); //inflate the zone view
                  zoneView[zoneCounter].setTag(zString); //set tag to the zone view


                  ImageView zImage = (ImageView) zoneView[zoneCounter].findViewById(R.id.img_zone);//find the zone Image on zone widget
                  zImage.setTag(zString);
                  zImage.setOnClickListener(this);

                  ImageView zMenu = (ImageView) zoneView[zoneCounter].findViewById(R.id.img_menu_zone);//find the zone menu icon on zone widget
                  zMenu.setTag(zString);
                  zMenu.setOnClickListener(this);

                  ImageView zImgView = (ImageView) zoneView[zoneCounter].findViewById(R.id.img_zone);//find the zone Image on zone widget

                  EditText zName = (EditText) zoneView[zoneCounter].findViewById(R.id.txt_zone); //find the zone name on zone widget
                  zName.setText(zoneItem.Name);//put name of the zone
                  zImgView.setImageResource(getImgResourceforZone(zoneItem, rowCount * zonesByRow + zoneCounter));

                  zonesRowLayout[rowCount].addView(zoneView[zoneCounter]); //add zone to row layout

                }
              }
            }
          }   // end of for
        } // end of if
      }   // end of for

    }

  }  // end of BuildZoneView

  /**
   * Picks the icon by device kind first, then by status. Precedence is excluded, then alarm,
   * failure, tamper, by-pass, detection, standby. Any other status falls back to the standby
   * (green) image. Status must be non-null except on the null-zone path.
   */
  private int getImgResourceforZone(Zone zItem, int zNumber) {
    int zoneImg = 0;

    if (zItem != null) {
      if (zItem.isPIRCAM()) {

        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_pircam;//Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_pircam_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_pircam_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_pircam_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_pircam_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_pircam_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_pircam_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_pircam_verde;
        }
      } else if (zItem.isKeypad()) {
        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_keypad; //Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_keypad_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_keypad_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_keypad_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_keypad_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_keypad_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_keypad_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_keypad_verde;
        }
      } else if (zItem.isPIR()) {
        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_pir;//Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_pir_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_pir_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_pir_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_pir_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_pir_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_pir_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_pir_verde;
        }
      } else if (zItem.isKeyfob()) {
        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_keyfob;//Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_keyfob_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_keyfob_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_keyfob_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_keyfob_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_keyfob_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_keyfob_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_keyfob_verde;
        }
      } else if (zItem.isCN()) {
        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_cn;//Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_cn_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_cn_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_cn_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_cn_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_cn_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_cn_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_cn_verde;
        }
      } else if (zItem.Status != null && (zItem.serialNumber.equals("FFFFFF") || zItem.serialNumber.equals("000000"))) {
        if (zItem.Type.charAt(1) == 'F') {
          zoneImg = R.mipmap.ic_zona_cableada_excluded;//Zone excluded
        } else if (zItem.Status.contains("alarm")) {
          zoneImg = R.mipmap.ic_zona_cableada_rojo;
        } else if (zItem.Status.contains("failure")) {
          zoneImg = R.mipmap.ic_zona_cableada_naranja;
        } else if (zItem.Status.contains("tamper")) {
          zoneImg = R.mipmap.ic_zona_cableada_amarillo;
        } else if (zItem.Status.contains("by-pass")) {
          zoneImg = R.mipmap.ic_zona_cableada_gris;
        } else if (zItem.Status.contains("detection")) {
          zoneImg = R.mipmap.ic_zona_cableada_granate;
        } else if (zItem.Status.contains("standby")) {
          zoneImg = R.mipmap.ic_zona_cableada_verde;
        } else //This is also the standby
        {
          zoneImg = R.mipmap.ic_zona_cableada_verde;
        }

      } else if (zItem.Type.charAt(1) == 'F') {
        zoneImg = R.mipmap.ic_zona_unknown_excluded;//Zone excluded
      } else if (zItem.Status.contains("alarm")) {
        zoneImg = R.mipmap.ic_zona_unknown_rojo;
      } else if (zItem.Status.contains("failure")) {
        zoneImg = R.mipmap.ic_zona_unknown_naranja;
      } else if (zItem.Status.contains("tamper")) {
        zoneImg = R.mipmap.ic_zona_unknown_amarillo;
      } else if (zItem.Status.contains("by-pass")) {
        zoneImg = R.mipmap.ic_zona_unknown_gris;
      } else if (zItem.Status.contains("detection")) {
        zoneImg = R.mipmap.ic_zona_unknown_granate;
      } else if (zItem.Status.contains("standby")) {
        zoneImg = R.mipmap.ic_zona_unknown_verde;
      } else {
        zoneImg = R.mipmap.ic_zona_unknown_verde;
      }

    } else {
      zoneImg = R.mipmap.ic_zona_unknown_verde;//If no zone object then assume there was not connection and show as green
    }
    return zoneImg;
  }


  private void openPopupMenu(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    String zoneTag = (String) v.getTag();
    if (zoneTag != null) {
      // The tag is "z<index>". Dropping the first character yields the zone index. A non-numeric
      // tag throws NumberFormatException.
      zonePressedForContextMenu = Integer.valueOf(zoneTag.substring(1)); //remove first char and get the zone number
      if (zonePressedForContextMenu >= 0) {
        String zName = presenter.getZoneName(zonePressedForContextMenu);  //Get Zone Name
        String zNumber = String.valueOf(zonePressedForContextMenu + 1);
        if (zName != null) {
          popup.getMenu().add(0, 0, 0, zName.toUpperCase());
        }

        //Check if zone has camera
        boolean isZoneWithCam = presenter.isZoneWithCam(zonePressedForContextMenu);
        if (isZoneWithCam) {
          popup.getMenu().add(0, MENU_ZONE_PHOTO, 0, "Capturar Imagen").setIcon(R.mipmap.ic_menu_zona_foto);
        }

        //Check if the zone has bypass option

        boolean isZoneBypassEnabled = presenter.isZoneBypassEnabled(zonePressedForContextMenu);
        if (isZoneBypassEnabled) {
          boolean isZoneBypassed = presenter.isZoneBypassed(zonePressedForContextMenu);//Check if bypassed so as to check the state.
          String itemString;
          if (isZoneBypassed) {
            itemString = "Activar Zona";
          } else {
            itemString = "Omitir Zona";
          }
          popup.getMenu().add(0, MENU_ZONE_BYPASS, 0, itemString).setIcon(R.mipmap.ic_menu_zona_omision);
        }
      }
    }
    // These items are added even when the tag is null. In that case zonePressedForContextMenu
    // keeps its previous value.
    popup.getMenu().add(0, MENU_ZONE_DETAILS, 0, "Ver Detalles").setIcon(R.mipmap.ic_menu_zona_detalles);
    popup.getMenu().add(0, MENU_ZONE_CONFIG, 0, "Configuración").setIcon(R.mipmap.ic_settings);

    if (!presenter.isZoneExcluded(zonePressedForContextMenu)) {
      popup.getMenu().add(0, MENU_ZONE_EXCLUSION, 0, "Excluir Zona").setIcon(R.mipmap.ic_menu_zona_cancelar);
    } else {
      popup.getMenu().add(0, MENU_ZONE_EXCLUSION, 0, "Habilitar Zona").setIcon(R.mipmap.ic_menu_zona_cancelar);
    }


    // The menu_zone items are appended after the items built in code.
    popup.getMenuInflater().inflate(R.menu.menu_zone, popup.getMenu());

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        onContextItemSelected(item);
        return true;

      }
    });
    // show popup with icons
    Util.setForceShowIcon(popup);
    popup.show();
  }


  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled = false;
    Zone cZone;

    switch (item.getItemId()) {

      case MENU_ZONE_PHOTO:
        presenter.zonePictureRequest(zonePressedForContextMenu);
        handled = true;
        break;

      case MENU_ZONE_BYPASS:
        presenter.zoneBypassRequest(zonePressedForContextMenu);
        handled = true;
        break;

      case MENU_ZONE_DETAILS:
        presenter.onListItemClick(zonePressedForContextMenu);
        handled = true;
        break;

      case MENU_ZONE_CONFIG:
        cZone = presenter.getZone(zonePressedForContextMenu);
        if (cZone != null) {
          startActivityForResult(CreateZonePresenter.newCreateZoneActivity(this, cZone), 1);
        }
        handled = true;
        break;
      // Exclusion returns false, unlike the other cases.
      case MENU_ZONE_EXCLUSION:
        presenter.zoneExclusionRequest(zonePressedForContextMenu);
        handled = false;

    }
    return handled;
  }


  private void findViews() {
    zonesLayout = (LinearLayout) findViewById(R.id.layout_zones);
    Configuration configuration = getResources().getConfiguration();
    int screen_width_dp = configuration.smallestScreenWidthDp;
    // The default of 4 is kept only when smallestScreenWidthDp is unknown (0). Otherwise the
    // result is e.g. 360 dp / 70 = 5 zones per row.
    zPerRow = ZONES_PER_ROW;   //initiate zone per row as constant. But later will get it from the relation between view width and screen width.
    if (screen_width_dp > 0) {
      zPerRow = screen_width_dp / WIDTH_VIEW_ZONE_IN_DP;
    }
    tvNewZone = (TextView) findViewById(R.id.tv_new_zone);
    tvNewZone.setOnClickListener(this);
    swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
    swipeContainer.setOnRefreshListener(this);
  }

  @Override
  public void showvProDlg() {
    ProInfDlg pDlg = new ProInfDlg(this);
    pDlg.show();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    _set = SharedSettings.getInstance(); //get the instance of shared variables
    if (_set == null) {
      _set = SharedSettings.getInstance(getBaseContext());
    }

    // The presenter is created before super.onCreate. Base-class setup can call getPresenter and
    // needs it to be non-null by then.
    presenter = ZonesPresenter.getNewInstance(this, this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zones2);
    findViews();
    configureToolbar();
    configureListView();
    presenter.onCreate(getIntent());
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.refresh();
    // Register to receive messages.
    // We are registering an observer (mMessageReceiver) to receive Intents
    // with actions named ZONES_ACTIVITY_ID.
    registerReceiver(mMessageReceiver, new IntentFilter(ZONES_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Unregister since the activity is not visible
    unregisterReceiver(mMessageReceiver);

  }


  private void configureListView() {
  }


  @Override
  public BasePresenter getPresenter() {
    return presenter;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override
  public void refreshList() {
    swipeContainer.setRefreshing(false);
    // Uses the column count computed in findViews, which runs once per onCreate.
    buildZonesView(zPerRow, presenter.getZones());
  }


  @Override
  public void onRefresh() {
    presenter.refresh();
    swipeContainer.setRefreshing(false);
  }

  @Override
  public void onError(int typeError, String errorMessage) {
    toast(errorMessage);
  }


  @Override
  public void setRefresing(boolean refresing) {
    super.setRefresing(refresing);
    swipeContainer.setRefreshing(refresing);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_new_zone:
        presenter.onNewZoneButtonClick();
        break;
      case R.id.img_zone:
        String zoneTag = (String) v.getTag();
        if (zoneTag != null) {
          // The tag has the same "z<index>" form set in buildZonesView.
          int zNum = Integer.valueOf(zoneTag.substring(1)); //remove first char and get the zone number
          if (zNum >= 0) {
            presenter.onListItemClick(zNum);
          }
        }
        break;
      case R.id.img_menu_zone:
        openPopupMenu(v);
        break;

    }

  }
}
