/*
 * Pages through a fixed set of full-screen guide images in a ViewPager and shows the enter button
 * only on the last page. The adapter hands out the same ImageView objects built once in
 * initWidget, adding them to the pager and removing them as pages come and go. Subclasses change
 * what enter does.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页:首次启动时显示,最后一页的按钮记录首次启动并进入登录。UserLader(新手引导)复用此页。
 */
public class Guide_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * The order here is the page order. The last entry is the page that reveals the enter button.
     */
    private static final int[] guideImages = new int[]{R.drawable.userlader01,
            R.drawable.userlader02, R.drawable.userlader03};
    ViewPager contentPager;
    Button openBtn;
    /**
     * Holds one view per image, built once. The adapter returns these same objects, and
     * isViewFromObject then matches them by identity.
     */
    List<View> views = new ArrayList<View>();

    @Override
    protected void initWidget() {
        setContentView(R.layout.guide_act);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(guideImages[i]);
            views.add(img);
        }
        openBtn = (Button) findViewById(R.id.open);
        openBtn.setOnClickListener(this);
        // Hidden at start because page 0 is not the last page when there are several images.
        openBtn.setVisibility(View.GONE);
        contentPager = (ViewPager) findViewById(R.id.contentPager);
        contentPager.setAdapter(new GuideAdapter());
        contentPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 最后一页显示进入按钮
                openBtn.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.open:
            enter();
            break;
        default:
            break;
        }
    }

    /**
     * 进入:记录已经启动过,打开登录页
     */
    protected void enter() {
        // The flag is saved before moving on, so it is stored even though this screen finishes
        // right after.
        saveBooleanToSp(HelpClass.spName, HelpClass.spFirstLogin, true);
        startActivity(new Intent(this, Login.class));
        finishActivity();
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent. destroyItem removes it, which is what lets the same
            // object be added again when the page comes back.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
