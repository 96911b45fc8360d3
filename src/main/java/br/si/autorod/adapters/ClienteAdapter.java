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

    private ArrayList<Cliente> list = new ArrayList<>();
    private Context mContext;

    public ClienteAdapter(Context context, ArrayList<Cliente> list) {
        super(context, R.layout.row_linhasecao, list);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        int qtd = 0;
        try{
            qtd = list.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return qtd;
    }

    @Override
    public Cliente getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView lvCod;
        TextView lvDesc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_linhasecao, parent, false);
            holder = new ViewHolder();
            holder.lvCod = (TextView) convertView.findViewById(R.id.lvCod);
            holder.lvDesc = (TextView) convertView.findViewById(R.id.lvDesc);
            convertView.setTag(holder);
        }

        Cliente item = list.get(position);

        holder = (ViewHolder) convertView.getTag();
        holder.lvCod.setText(item.getCodCliente());
        holder.lvDesc.setText(item.getNome());
        return convertView;
    }
}
