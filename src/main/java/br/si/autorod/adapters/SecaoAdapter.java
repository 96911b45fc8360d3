/*
 * Does the same row binding as for Linha, but for Secao records. Each row shows the code and
 * description of the Linha that the Database finds by the section's codLinha, with the section's
 * own description below it. Row views are recycled through a ViewHolder stored as the view's tag,
 * and a new Database is built on every getView call.
 */
package br.si.autorod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;

import java.util.ArrayList;

public class SecaoAdapter extends ArrayAdapter<Secao> {

    private ArrayList<Secao> list = new ArrayList<>();
    private Context mContext;

    public SecaoAdapter(Context context, ArrayList<Secao> list) {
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
    public Secao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is codSecao parsed as a long, so "052" gives 52. A code that is not a plain
        // integer throws NumberFormatException, and two sections with equal codes share an id.
        return Long.parseLong(list.get(position).getCodSecao());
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

        Secao item = list.get(position);
        
        Database bancoDados = new Database(mContext);
        Linha linha = bancoDados.getLinhaByCod(item.getCodLinha());

        holder = (ViewHolder) convertView.getTag();
        // Both parts come from the looked-up Linha, not from the Secao item.
        holder.lvCod.setText(linha.getCodLinha() + " " + linha.getDescricao());
        holder.lvDesc.setText(item.getDescricao());
        return convertView;
    }
}
