package app.ble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ble.scan.DeviceParser;

import com.dallarex.ibeacon.R;

/**
 * 扫描到的传感器列表: in DeviceInfo's order.
 */
public class SensorAdapter extends DeviceListAdapter<DeviceParser.DeviceInfo> {

    public SensorAdapter(Context context) {
        super(context);
    }

    @Override
    String addressOf(DeviceParser.DeviceInfo info) {
        return info.address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_sensor, parent, false);
        DeviceParser.DeviceInfo info = devices.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(info.name);
        ((TextView) view.findViewById(R.id.tv_address)).setText(info.address);
        ((TextView) view.findViewById(R.id.tv_flag)).setText("Flag: " + info.flag);
        ((TextView) view.findViewById(R.id.tv_value_high)).setText("High: " + info.valueHigh);
        ((TextView) view.findViewById(R.id.tv_value_low)).setText("Low: " + info.valueLow);
        return view;
    }
}
