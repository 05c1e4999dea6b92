/*
 * Fills the sensor dialog's device spinner with one row per BluetoothDevice. getView builds the
 * closed spinner from the sdspinner layout and shows the device name. getDropDownView builds each
 * row of the open list from the sddropdown layout and shows the name and the address. Both methods
 * reuse a passed row view or inflate a new one with the stored context. They then fill that row
 * from the item at the given position.
 */
package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rallenia.androidutils.R;

import java.util.List;

/**
 * Adapter, um {@link BluetoothDevice}s in die {@link android.widget.Spinner} in einem Layout einzutragen.
 * Genutzt aus {@link UniversalSensorDialog}.
 */
final class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice>
{
    private Context context;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> objects)
    {
        // getItem in both view methods reads its positions from this list.
        super(context, R.layout.sdspinner, objects);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Only a null convertView is inflated, because a recycled row already has its child views.
        // Every call still sets the texts, because a reused row would otherwise keep showing an
        // earlier device.
        if (v == null)
        {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.sddropdown, null);
        }

        TextView name = (TextView) v.findViewById(R.id.text_sensorName);
        TextView mac = (TextView) v.findViewById(R.id.text_sensorMAC);
        ImageView star = (ImageView) v.findViewById(R.id.image_star);

        BluetoothDevice bd = getItem(position);

        name.setText(bd.getName());
        mac.setText(bd.getAddress());
        // The star always shows the off icon, whatever the device.
        star.setImageResource(android.R.drawable.star_off);

        //TODO: Stern und Speicherbutton implementieren

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.sdspinner, null);
        }

        TextView name = (TextView) v.findViewById(R.id.text_sensorName);
        ImageView star = (ImageView) v.findViewById(R.id.image_star);

        BluetoothDevice bd = getItem(position);

        name.setText(bd.getName());
        star.setImageResource(android.R.drawable.star_off);

        //TODO: Stern implementieren

        return v;
    }
}
