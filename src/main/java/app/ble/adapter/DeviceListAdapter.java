package app.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared list of scanned devices: one row per device address, kept in the items' own order.
 */
abstract class DeviceListAdapter<T extends Comparable<T>> extends BaseAdapter {
    public final List<T> devices = new ArrayList<>();
    protected final LayoutInflater inflater;

    DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    abstract String addressOf(T device);

    /**
     * Null (not a device) is ignored; a repeat of a known address replaces the stored entry.
     */
    public void addDevice(T device) {
        if (device == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (addressOf(devices.get(i)).equals(addressOf(device))) {
                devices.remove(i);
                break;
            }
        }
        devices.add(device);
        Collections.sort(devices);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
