/*
 * Shows a list of strings in R.layout.choose_style_item rows and marks the row at index currentID
 * with a check icon. Rows are recycled through a ViewHolder tag.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;

import java.util.List;

/**
 * 证件类型 / 性别选择列表（choose_style_item），选中的一行显示勾选图标；默认选中第 0 行。
 */
public class MyListAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private int currentID = 0;

    public MyListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /** 标记选中的行 */
    public void setCurrentID(int currentID) {
        this.currentID = currentID;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_style_item, parent, false);
            holder = new ViewHolder();
            holder.chooseTxt = (TextView) convertView.findViewById(R.id.choose_txt);
            holder.chooseIc = (ImageView) convertView.findViewById(R.id.choose_ic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chooseTxt.setText(list.get(position));
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift between
        // marked and unmarked rows. Visibility is set on every bind because a recycled row may
        // still carry the old mark.
        holder.chooseIc.setVisibility(position == currentID ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView chooseTxt;
        ImageView chooseIc;
    }
}
