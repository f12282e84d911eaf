/*
 * Binds a list of BalanceItemEnity to rows of R.layout.balance_item, filling the two text views
 * from getData1 and getData2. The list is kept by reference, so changes the caller makes appear
 * once the adapter is told to refresh; item ids are simply positions.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.util.BalanceItemEnity;

import java.util.List;

/**
 * 产品记录列表（balance_item）：每行两列，data1 与 data2。
 */
public class BalanceAdapter extends BaseAdapter {
    private Context context;
    private List<BalanceItemEnity> list;

    public BalanceAdapter(Context context, List<BalanceItemEnity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its text views
        // are cached in a ViewHolder tag, letting later recycles skip findViewById. Passing parent
        // with attachToRoot false keeps the layout's own parameters without adding the row to the
        // parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.balance_item, parent, false);
            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.balance_item_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.balance_item_text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, because a recycled row still shows the previous item.
        holder.text1.setText(list.get(position).getData1());
        holder.text2.setText(list.get(position).getData2());
        return convertView;
    }

    private static class ViewHolder {
        TextView text1, text2;
    }
}
