package app.ble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ble.scan.BeaconParser;

import com.dallarex.ibeacon.R;

/**
 * 扫描到的beacon列表: strongest rssi first.
 */
public class BeaconAdapter extends DeviceListAdapter<BeaconParser.Beacon> {

    public BeaconAdapter(Context context) {
        super(context);
    }

    @Override
    String addressOf(BeaconParser.Beacon beacon) {
        return beacon.address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_beacon, parent, false);
        BeaconParser.Beacon beacon = devices.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(beacon.name);
        ((TextView) view.findViewById(R.id.tv_address)).setText(beacon.address);
        ((TextView) view.findViewById(R.id.tv_uuid)).setText("UUID: " + beacon.uuid);
        ((TextView) view.findViewById(R.id.tv_major)).setText("Major: " + beacon.major);
        ((TextView) view.findViewById(R.id.tv_minor)).setText("Minor: " + beacon.minor);
        ((TextView) view.findViewById(R.id.tv_rssi)).setText("RSSI: " + beacon.rssi);
        return view;
    }
}
