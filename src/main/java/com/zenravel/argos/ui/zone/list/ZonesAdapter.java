/*
 * Turns each Zone into a list row showing its name, a device-type icon and a status text. Rows are
 * reused: the first inflation stores a ViewHolder as the row's tag, and later calls read it back.
 * The shared settings flag HideExcludedZones decides whether excluded zones show an icon.
 */
package com.zenravel.argos.ui.zone.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.util.SharedSettings;

import java.util.List;

public class ZonesAdapter extends ArrayAdapter<Zone> {
  /**
   * Settings singleton; only HideExcludedZones is read, in getView.
   */
  SharedSettings _set;

  public ZonesAdapter(Context context, List<Zone> objects) {
    super(context, R.layout.row_zone, objects);
    // Falls back to the context-based getInstance when no instance exists yet.
    _set = SharedSettings.getInstance(); //get the instance of shared variables
    if (_set == null) {
      _set = SharedSettings.getInstance(context);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    // A null convertView means there is no recycled row, so one is inflated and its child lookups
    // are cached in the holder to skip findViewById on reuse.
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.row_zone, null);
      holder = new ViewHolder();
      holder.tvZoneName = (TextView) convertView.findViewById(R.id.tv_zone_name);
      holder.tvZoneCamera = (ImageView) convertView.findViewById(R.id.tv_zone_camera);
      holder.tvZoneStatus = (TextView) convertView.findViewById(R.id.tv_zone_status);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Zone zone = getItem(position);

    // A null item returns the row untouched, so a recycled row keeps its previous contents.
    if (zone != null) {
      holder.tvZoneName.setText(zone.Name);
      //Check if PIRCAM
      if (zone.isPIRCAM()) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_pircam); //Show PIRCAM camera icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible
      } else if (zone.isKeypad()) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_keypad); //Show KEYPAD icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible

      } else if (zone.isPIR()) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_pir); //Show PIR icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible

      } else if (zone.isKeyfob()) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_keyfob); //Show KEYFOB icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible

      } else if (zone.isCN()) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_cn); //Show CN icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible
      } else if (_set.HideExcludedZones && zone.Type.charAt(1) == 'F') {
        holder.tvZoneCamera.setVisibility(View.INVISIBLE);
      } else if (zone.serialNumber.equals("FFFFFF") || zone.serialNumber.equals("000000")) {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_zona_cableada); //Show Cableada icon
        holder.tvZoneCamera.setVisibility(View.VISIBLE); //Make it visible

      } else {
        holder.tvZoneCamera.setImageResource(R.mipmap.ic_unknown); //Show unknown zone
        holder.tvZoneCamera.setVisibility(View.VISIBLE);

      }

      String status = zone.getStatusString(getContext());
      // An empty status string is replaced by the localized unknown text.
      if (status.isEmpty()) {
        status = getContext().getString(R.string.unknown);
      }

      holder.tvZoneStatus.setText(status);
    }

    return convertView;
  }

  class ViewHolder {
    TextView tvZoneName;
    ImageView tvZoneCamera;

    TextView tvZoneStatus;
  }

}
