/*
 * Binds a list of Linha records to rows of the row_linhasecao layout, reusing row views through a
 * ViewHolder kept in each view's tag. For each row drawn, getView builds a Database and looks up a
 * Linha by the item's codLinha. The first text shows that code followed by the looked-up
 * description, and the second shows the item's own description.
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

import java.util.ArrayList;

public class LinhaAdapter extends ArrayAdapter<Linha> {

    /**
     * This is the same list object handed to the superclass, so both read the same elements; the
     * constructor replaces the initial empty list.
     */
    private ArrayList<Linha> list = new ArrayList<>();
    private Context mContext;

    public LinhaAdapter(Context context, ArrayList<Linha> list) {
        super(context, R.layout.row_linhasecao, list);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // If list.size() throws, for example when a null list was passed in, the exception is
        // printed and 0 rows are reported.
        int qtd = 0;
        try{
            qtd = list.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return qtd;
    }

    @Override
    public Linha getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when rows move.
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

        Linha item = list.get(position);

        Database bancoDados = new Database(mContext);
        Linha linha = bancoDados.getLinhaByCod(item.getCodLinha());

        // The holder is read from the tag in both branches: a fresh view got its holder just
        // above, and a recycled one kept it from an earlier call.
        holder = (ViewHolder) convertView.getTag();
        holder.lvCod.setText(item.getCodLinha() + " " + linha.getDescricao());
        holder.lvDesc.setText(item.getDescricao());
        return convertView;
    }
}
