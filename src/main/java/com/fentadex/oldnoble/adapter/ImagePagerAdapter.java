/*
 * Builds the carousel pages that ViewFlow shows. Each page is a full-size ImageView loaded through
 * MyApplication.iLoader, and tapping it opens YiHaoDianAct with the matching link and title. All
 * three lists are read at the same index, so linkUrlList and urlTitlesList must be at least as
 * long as imageUrlList.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentadex.oldnoble.ui.YiHaoDianAct;
import com.fentadex.oldnoble.userui.MyApplication;

import java.util.List;

/**
 * 首页轮播图的适配器：每项一张图（imageUrlList），点击在 YiHaoDianAct 中打开对应链接（linkUrlList，
 * 标题取 urlTitlesList）。setInfiniteLoop(true) 后项数无限，位置按图片数取余。
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrlList;
    private List<String> linkUrlList;
    private List<String> urlTitlesList;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<String> imageUrlList,
            List<String> linkUrlList, List<String> urlTitlesList) {
        this.context = context;
        this.imageUrlList = imageUrlList;
        this.linkUrlList = linkUrlList;
        this.urlTitlesList = urlTitlesList;
    }

    @Override
    public int getCount() {
        int size = imageUrlList.size();
        // An empty list reports 0 even when looping, so getPosition never takes a modulo by zero
        // in normal adapter use.
        return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : size;
    }

    /** 无限循环时把位置换算成图片的下标 */
    private int getPosition(int position) {
        // With four images, position 9 maps to 9 % 4 = 1, the second image.
        return isInfiniteLoop ? position % imageUrlList.size() : position;
    }

    @Override
    public Object getItem(int position) {
        return imageUrlList.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because the click listener reads it later, and the image index is
     * recomputed at click time from the current loop flag.
     */
    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // ViewFlow 不复用视图，每次新建
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MyApplication.iLoader.displayImage(imageUrlList.get(getPosition(position)), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, YiHaoDianAct.class);
                intent.putExtra("url", linkUrlList.get(getPosition(position)));
                intent.putExtra("title", urlTitlesList.get(getPosition(position)));
                // context 是应用的 Context，需在新任务中启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return imageView;
    }

    /**
     * Returns this for chaining. Set it before the adapter is given to ViewFlow, because
     * ViewFlow.setAdapter loads views at once using getCount.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
