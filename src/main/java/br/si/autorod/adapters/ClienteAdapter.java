package br.si.autorod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.si.autorod.R;
import br.si.autorod.model.Cliente;

import java.util.ArrayList;

/**
 * Adapter for Cliente rows on the same row layout as LinhaAdapter: the top line shows the client
 * code and the lower line the name. getItem returns the Cliente, which is what
 * getItemAtPosition gives the search dialog.
 */
public class ClienteAdapter extends ArrayAdapter<Cliente> {

    public ClienteAdapter(Context context, ArrayList<Cliente> list) {
        super(context, R.layout.row_linhasecao, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_linhasecao, parent, false);
        }
        Cliente item = getItem(position);
        ((TextView) convertView.findViewById(R.id.lvCod)).setText(item.getCodCliente());
        ((TextView) convertView.findViewById(R.id.lvDesc)).setText(item.getNome());
        return convertView;
    }
}
