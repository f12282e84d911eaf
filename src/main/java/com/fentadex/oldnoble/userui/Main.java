/*
 * Hosts the four main tabs as fragments in a ViewPager that is kept in step with a RadioGroup.
 * Selecting a page checks its radio button, and checking a button moves the pager without
 * animation. The Intent's key extra can open the shop tab, both on creation and when a running
 * Main receives a new Intent. The ChangeCallBack methods switch tabs through the static pager, and
 * the back key closes Main through the application's activity stack.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeMainFlag;
import com.fentadex.oldnoble.fragment.CommercialFragment;
import com.fentadex.oldnoble.fragment.MainFragment;
import com.fentadex.oldnoble.fragment.MineFragment;
import com.fentadex.oldnoble.fragment.PensionFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Main extends FragmentActivity implements ChangeMainFlag.ChangeCallBack {
    // 首页、商户、养老金、我的
    public static final int TAB_MAIN = 0;
    /**
     * These indexes must match both the order of the fragments list and the child order of the
     * tabs RadioGroup.
     */
    public static final int TAB_COMMERCIAL = 1;
    public static final int TAB_PENSION = 2;
    public static final int TAB_MINE = 3;
    /**
     * Static: MainFragment calls the callbacks on a new Main(), so they must reach the pager shown.
     */
    private static ViewPager viewPager;
    private RadioGroup tabGroup;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((MyApplication) getApplication()).pullActivity(this);

        fragments.add(new MainFragment());
        fragments.add(new CommercialFragment());
        fragments.add(new PensionFragment());
        fragments.add(new MineFragment());

        tabGroup = (RadioGroup) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.content);
        // getItem returns the instances created above, so the list order is the tab order.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Checking the radio button triggers onCheckedChanged, which sets the same page again.
        // Setting the page that is already current does not fire onPageSelected, so the two
        // listeners do not loop.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the child index of the checked button, so the radio buttons must be direct
                // children in tab order.
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        ((RadioButton) tabGroup.getChildAt(TAB_MAIN)).setChecked(true);
        // Runs after the default tab is checked, so a key of 1 overrides it.
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent keeps getIntent current for later reads.
        setIntent(intent);
        showTab(intent);
    }

    // 从商户搜索结果返回时(key = 1)显示商户页
    private void showTab(Intent intent) {
        // Any other key value, including a missing one read as 0, leaves the current tab
        // unchanged.
        if (intent.getIntExtra("key", 0) == 1) {
            viewPager.setCurrentItem(TAB_COMMERCIAL, false);
        }
    }

    /**
     * Back does not call super. popActivity finishes Main and removes it from the stack that
     * MyApplication keeps.
     */
    @Override
    public void onBackPressed() {
        ((MyApplication) getApplication()).popActivity(this);
    }

    @Override
    public void doCallback1() {// 首页
        viewPager.setCurrentItem(TAB_MAIN, false);
    }

    @Override
    public void doCallback2() {// 余额:我的
        viewPager.setCurrentItem(TAB_MINE, false);
    }

    @Override
    public void doCallback3() {// 产品分类:养老金
        viewPager.setCurrentItem(TAB_PENSION, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
