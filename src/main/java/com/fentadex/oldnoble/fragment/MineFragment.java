/*
 * Shows the signed-in user's balance and a paged list of account history entries, plus an
 * unread-message badge that opens the message screen. On first view creation it reads the user id
 * and token from shared preferences and posts a signed request for page 1 to a worker pool. The
 * reply comes back through handler to handleMessage, which parses it with Gson into myBalance and
 * passes it to changeUi to fill the balance text and append rows to list, which the adapter
 * shares. Pulling the footer advances page and requests the next page, so list grows across pages
 * until a page 1 load clears it.
 */
package com.fentadex.oldnoble.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.BalanceHistoryAdapter;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.http.JsonParse;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.MesAct;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements Handler.Callback, pullToRefreshView.OnFooterRefreshListener {
    /*消息*/
    private RelativeLayout mesRelative;

    ListView mListView;
    private View rootView;
    TextView balanceTxt;
    /*余额*/
    private String balance;
    /**
     * The adapter holds this same list instance, so changes to list appear only after
     * notifyDataSetChanged.
     */
    BalanceHistoryAdapter balanceHistory;
    private String userId = "";
    private String token = "";
    TextView mesNum;
    /* 刷新框架 */
    pullToRefreshView mPullToRefreshView;
    protected Handler handler;
    /**
     * page is the 1-based page number sent next, limit is the page size (always 10 here), and
     * pageCount is the total page count from the last reply.
     */
    int page = 1;
    int limit = 10;
    int num = 0;
    int pageCount;

    /**
     * Changed only on the main thread: cleared by httpGetMyData for page 1 and appended to by
     * changeUi.
     */
    ArrayList<UserAccountHisList> list = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreation, so setup and the first fetch run once
        // per fragment instance, and later calls reuse the same views and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_mine, container, false);
            Log.e("Fragment", MineFragment.class.toString());
            mPullToRefreshView = (pullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
            // 跳转到消息界面
            mesRelative = (RelativeLayout) rootView.findViewById(R.id.common_relative);
            mesRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "MesKey");
                    Intent intent = new Intent(getActivity(), MesAct.class);
                    startActivity(intent);
                }
            });
            // 显示余额
            balanceTxt = (TextView) rootView.findViewById(R.id.my_balance_num);

            mListView = (ListView) rootView.findViewById(R.id.MyListview);
            TextView title = (TextView) rootView.findViewById(R.id.home_menu_title_textview1);
            title.setText("交易记录");
            // A disabled ListView takes no item clicks, so the rows are display-only.
            mListView.setEnabled(false);
            // Created on the main thread, so handleMessage runs there and may touch views
            // directly.
            handler = new Handler(this);
            balanceHistory = new BalanceHistoryAdapter(list, getActivity());
            mListView.setAdapter(balanceHistory);
            mPullToRefreshView.setOnFooterRefreshListener(this);
            userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
            token = getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN");
            mesNum = (TextView) rootView.findViewById(R.id.text_common_id);
            page = 1;
            httpGetMyData();
        }
        // A cached rootView can still be attached to the container of an earlier view. Removing it
        // first avoids the IllegalStateException Android throws when a child that already has a
        // parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply, whether success or failure, closes the dialog opened by httpGetMyData.
        dismissProgressDialog();
        switch (msg.what) {
            // For code -3 the no-network string is shown. For -2 the text in msg.obj is shown, or
            // nothing if it is null.
            case -3:
                showShortToast(getString(R.string.http_no_network));
                break;
            case -2:
                if (msg.obj != null) {
                    showShortToast((String) msg.obj);
                }
                break;
            // Code 1 is the balance reply. pageCount is saved before the UI update so that
            // onFooterRefresh can test the next page against it.
            case 1:
                myBalance balanceInfo = gson.fromJson(msg.obj.toString(), new TypeToken<myBalance>() {
                }.getType());
                pageCount = balanceInfo.data.pageCount;
                changeUi(balanceInfo);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void changeUi(myBalance info) {
        // Adding "" turns the double into its Java string form, so 12.5 becomes "12.5" before
        // Common.modifyStr formats it.
        balanceTxt.setText(Common.modifyStr(info.data.balance + "", 72, getActivity()));
        // Rows are appended rather than replaced, so pages accumulate; only httpGetMyData clears
        // list, and only for page 1.
        list.addAll(info.data.userAccountHisList);
        //设置listview高度
        JsonParse.setListViewHeightBasedOnChildren(mListView);
        balanceHistory.notifyDataSetChanged();
        // Jumps to the newest row; after two pages of 10 rows that is position 19.
        mListView.setSelection(balanceHistory.getCount() - 1);
    }

    void httpGetMyData() {
        // Page 1 means a fresh load, so old rows are dropped before the request; later pages keep
        // them.
        if (page == 1) {
            list.clear();
        }
        try {
            JSONObject userIdObj = new JSONObject();
            userIdObj.put("userId", userId);
            JSONObject pagerObj = new JSONObject();
            // Paging values are sent as strings, e.g. {"page":"2","limit":"10"}.
            pagerObj.put("page", page + "");
            pagerObj.put("limit", limit + "");
            // The sign is the MD5 of the data object's JSON text with a fixed key string appended.
            // pager is not part of the hash, so the paging values can change without a new sign.
            String objString = userIdObj.toString() + "YOUR_SIGN_KEY";
            String strSigh = Common.md5(objString);
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("appid", "YOUR_APP_ID");
            param.put("data", userIdObj);
            param.put("sign", strSigh);
            param.put("token", token);
            param.put("pager", pagerObj);
            showProgressDialog("正在加载数据");
            // The POST runs on a pool thread; handleMessage reads the balance reply under code 1.
            ThreadPoolUtils.execute(new JsonRunnable(getActivity(), handler, HttpConstant.UserBalance,
                    new JSONObject(param).toString(), 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFooterRefresh(pullToRefreshView view) {
        // The work runs 1000 ms later on the UI thread, and the footer is closed in both branches.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                // True only when page exceeds pageCount. With pageCount 3, going from page 3 to 4
                // shows the toast, while going from 2 to 3 fetches page 3. page stays incremented
                // after the toast, so each later pull raises it again.
                if (page >= pageCount && page != pageCount) {
                    Toast.makeText(getActivity(), "没有更多交易记录。", Toast.LENGTH_SHORT).show();
                } else {
                    httpGetMyData();
                }
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineFragment");
        // The badge count is the sum of two stored counters. It is re-read on every resume, so it
        // picks up changes made while another screen was shown.
        num = getIntFromSP("SP_OLD_NOBLE", "spSystemMesNum") + getIntFromSP("SP_OLD_NOBLE", "spBroadcastMesNum");
        // A zero or negative sum hides the badge.
        if (num == 0 || num < 0) {
            mesNum.setVisibility(View.GONE);
        } else {
            mesNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineFragment");
    }

    /**
     * Gson fills these classes by field name from the reply JSON, including the package-private
     * fields; handleMessage and changeUi read data directly.
     */
    public class myBalance {
        public Data data;
        String retCode;
        String sign;
    }

    public class Data {
        public double balance;
        public double availBalance;
        /**
         * pageCount bounds paging in onFooterRefresh; userAccountHisList holds the rows of the
         * requested page, which changeUi appends to list.
         */
        int pageCount;
        ArrayList<UserAccountHisList> userAccountHisList;
    }

    /**
     * One history row; the getters and setters only read and write its four fields.
     */
    public class UserAccountHisList {
        double tradeAmount;
        String trader;
        double income;
        String tradeDate;

        public String getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        public String getTrader() {
            return trader;
        }

        public void setTrader(String trader) {
            this.trader = trader;
        }

        public double getTradeAmount() {
            return tradeAmount;
        }

        public void setTradeAmount(double tradeAmount) {
            this.tradeAmount = tradeAmount;
        }

        public double getIncome() {
            return income;
        }

        public void setIncome(double income) {
            this.income = income;
        }
    }
}
