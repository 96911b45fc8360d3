package br.si.autorod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.si.autorod.R;

import com.fenrino.p25.model.BDevice;

import java.util.List;

/**
 * Adapter for the Bluetooth devices found by a scan. Each row shows the device name above its MAC
 * address in the single namePrinter view. The list is the caller's own, so devices added to it
 * later show up after notifyDataSetChanged.
 */
public class Badapter extends ArrayAdapter<BDevice> {

    public Badapter(Context context, List<BDevice> list) {
        super(context, R.layout.row_printer, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_printer, parent, false);
        }
        BDevice item = getItem(position);
        ((TextView) convertView.findViewById(R.id.namePrinter)).setText(item.getDevicename() + "\n" + item.getDevicemac());
        return convertView;
    }
}
