/*
 * Feeds MineFragment.UserAccountHisList records into R.layout.mybalance_item rows, one row per
 * record in list order. Unlike BalanceAdapter, the constructor takes the list first and the
 * context second. Rows are recycled through a ViewHolder tag, so every call rewrites all four
 * texts.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.fragment.MineFragment;

import java.util.List;

/**
 * 交易记录列表（mybalance_item）：日期、交易方、交易金额、收益。
 */
public class BalanceHistoryAdapter extends BaseAdapter {
    private List<MineFragment.UserAccountHisList> list;
    private Context context;

    public BalanceHistoryAdapter(List<MineFragment.UserAccountHisList> list, Context context) {
        this.list = list;
        this.context = context;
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
        // A new row has its four text views looked up once and stored in the tag; a recycled row
        // hands back the same holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mybalance_item, parent, false);
            holder = new ViewHolder();
            holder.dateTxt = (TextView) convertView.findViewById(R.id.item_data);
            holder.traderTxt = (TextView) convertView.findViewById(R.id.item_txt);
            holder.amountTxt = (TextView) convertView.findViewById(R.id.item_give);
            holder.incomeTxt = (TextView) convertView.findViewById(R.id.item_get);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineFragment.UserAccountHisList item = list.get(position);
        holder.dateTxt.setText(item.getTradeDate());
        holder.traderTxt.setText(item.getTrader());
        // Amount and income are concatenated exactly as returned, with no rounding or number
        // formatting, and the 元 suffix is appended to each.
        holder.amountTxt.setText(item.getTradeAmount() + "元");
        holder.incomeTxt.setText(item.getIncome() + "元");
        return convertView;
    }

    private static class ViewHolder {
        TextView dateTxt, traderTxt, amountTxt, incomeTxt;
    }
}
