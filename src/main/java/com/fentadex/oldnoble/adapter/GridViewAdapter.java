/*
 * Shows each string in urls as an image in an R.layout.grid_item cell, passing the URL and the
 * cell's ImageView to MyApplication.iLoader.displayImage. The array is used as given, so its
 * length is the cell count, and item ids are positions.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.MyApplication;

/**
 * 头像选择网格（grid_item）：每格一张头像图片。
 */
public class GridViewAdapter extends BaseAdapter {
    private String[] urls;
    private Context context;

    public GridViewAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.gridview_item);
        MyApplication.iLoader.displayImage(urls[position], img);
        return convertView;
    }
}
