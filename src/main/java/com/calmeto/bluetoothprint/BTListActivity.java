/*
 * Copies the adapter's bonded set into two lists: one of devices and one of labels. Row positions
 * map back to devices by index. A tap closes the activity with RESULT_OK.
 */
package com.calmeto.bluetoothprint;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity lists the paired Bluetooth devices by name and address. A tap returns the chosen
 * device's address to MainActivity in the "DeviceAddress" extra.
 */
public class BTListActivity extends ListActivity {

    /**
     * Kept in the same order as the labels, so the tapped row position indexes straight into this
     * list.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> labels = new ArrayList<>();
        // The list is read once, at creation, so a device paired while the list is open appears
        // only on the next launch.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device);
            // Name and address go on two lines; a device whose name is null shows the text null.
            labels.add(device.getName() + "\n" + device.getAddress());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("DeviceAddress", devices.get(position).getAddress());
        setResult(RESULT_OK, result);
        finish();
    }
}
