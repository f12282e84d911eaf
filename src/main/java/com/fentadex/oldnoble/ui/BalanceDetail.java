/*
 * Shows a user's product categories as a horizontal row of product widgets, and for the selected
 * product shows four index figures, a brief, and a two-column record list. initWidget reads the
 * name and productId extras and wires the views, then httpForProductInfo sends a signed request on
 * a thread pool. The reply comes back to handleMessage, where Gson parses it into
 * BalanceDetailData and changeUi builds the widgets and fills in the first product. Tapping a logo
 * runs ClickListener, which switches the selection by matching tags, and the open and buy buttons
 * go through onClick. productList1 and userProductList1 are always read with the same index j, so
 * entry j of one must describe the same product as entry j of the other.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ArrayCallBack1;
import com.fentadex.oldnoble.adapter.BalanceAdapter;
import com.fentadex.oldnoble.http.JsonParse;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.Regist_Agreement;
import com.fentadex.oldnoble.util.BalanceItemEnity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.widget.ProductItemWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles three kinds of clicks through tag strings: the intro header, the intro text, and each
 * widget's open and buy buttons. The IArrayBack callbacks at the end show or hide the left and
 * right arrows beside the scrolling row.
 */
public class BalanceDetail extends BaseActivity implements View.OnClickListener, ArrayCallBack1.IArrayBack {
    /**
     * Static, so these refer to the arrows of whichever BalanceDetail instance ran initWidget
     * last.
     */
    static ImageView leftView;
    static ImageView rightView;
    private LinearLayout myGallery;
    ListView balanceList;
    BalanceAdapter balanceAdapter;
    TextView visibleTxt;
    LinearLayout secondLinear, thirdLinear;
    TextView introTxt;
    RelativeLayout introduceLayout;
    LinearLayout introduceTxtLayout;
    LinearLayout linear;
    /**
     * True while the intro text is showing; onClick flips it each time the intro header is tapped.
     */
    boolean flag = true;
    /**
     * Created in changeUi with one slot per product, at the same index as productList1.
     * ClickListener indexes into it, so it is null until the first reply has been handled.
     */
    ProductItemWidget[] productRows;

    String productId = "";
    TextView cancelTxt, sumbitTxt, titleTxt1, titleTxt2, topTxt;
    TextView nameTxt1, nameTxt2, nameTxt3, nameTxt4;
    TextView qtyTxt1, qtyTxt2, qtyTxt3, qtyTxt4;
    String name = "";
    static int positionSelect;
    private List<View> viewList;
    HorizontalScrollView mHorizontalScrollView;
    boolean birthdayFlag = false;
    /**
     * Index of the product selected most recently through ClickListener, starting at 0. onClick
     * uses it to choose the description URL.
     */
    int position = 0;
    /**
     * Backing list shared with balanceAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current rows after notifyDataSetChanged.
     */
    ArrayList<BalanceItemEnity> balanceitem = new ArrayList<BalanceItemEnity>();
    ArrayList<UserProductList> userProductList1 = new ArrayList<UserProductList>();
    ArrayList<ProductList> productList1 = new ArrayList<ProductList>();
    /**
     * Product count, set at the end of changeUi. The scroll-snap handler passes it to
     * Common.scrollViewToMove.
     */
    int itemNum = 0;
    String[] qtyStr;
    /**
     * Attached to every widget's logo. It makes the tapped product the selected one and puts all
     * other rows into state 2.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int j = 0; j < productList1.size(); j++) {
                // Logo tags and ProductList.tag are built from the same expression in changeUi,
                // prefix + size + index, so string equality identifies the row. With 3 products,
                // product 1's tag is the prefix followed by "31".
                if (v.getTag().equals(productList1.get(j).getTag())) {
                    position = j;
                    topTxt.setText(productList1.get(j).title);
                    // A non-empty indexList is read at entries 0 to 3, so it must hold at least
                    // four entries. An empty list blanks all eight fields.
                    if (productList1.get(j).indexList.size() > 0) {
                        nameTxt1.setText(productList1.get(j).indexList.get(0).name);
                        nameTxt2.setText(productList1.get(j).indexList.get(1).name);
                        nameTxt3.setText(productList1.get(j).indexList.get(2).name);
                        nameTxt4.setText(productList1.get(j).indexList.get(3).name);
                        qtyTxt1.setText(productList1.get(j).indexList.get(0).value);
                        qtyTxt2.setText(productList1.get(j).indexList.get(1).value);
                        qtyTxt3.setText(productList1.get(j).indexList.get(2).value);
                        qtyTxt4.setText(productList1.get(j).indexList.get(3).value);
                    } else {
                        nameTxt1.setText("");
                        nameTxt2.setText("");
                        nameTxt3.setText("");
                        nameTxt4.setText("");
                        qtyTxt1.setText("");
                        qtyTxt2.setText("");
                        qtyTxt3.setText("");
                        qtyTxt4.setText("");
                    }
                    introTxt.setText(productList1.get(j).brief);
                    // Only products the user holds show the record table. Those products also read
                    // userProductList1 at the same index j.
                    if (productList1.get(j).userUse) {
                        linear.setVisibility(View.VISIBLE);
                        balanceList.setVisibility(View.VISIBLE);
                        // The first two column names become the table headers, and each record row
                        // then supplies its first two cells as Data1 and Data2.
                        titleTxt1.setText(userProductList1.get(j).recordColumnList.get(0));
                        titleTxt2.setText(userProductList1.get(j).recordColumnList.get(1));
                        balanceitem.clear();
                        for (int i = 0; i < userProductList1.get(j).recordList.size(); i++) {
                            BalanceItemEnity mBalanceItem = new BalanceItemEnity();
                            mBalanceItem.setData1(userProductList1.get(j).recordList.get(i).get(0));
                            mBalanceItem.setData2(userProductList1.get(j).recordList.get(i).get(1));
                            balanceitem.add(mBalanceItem);
                        }
                        // The list is resized and given the adapter again after balanceitem has
                        // been refilled. notifyDataSetChanged then redraws it from the new rows.
                        JsonParse.setListViewHeightBasedOnChildren(balanceList);
                        balanceList.setAdapter(balanceAdapter);
                        balanceAdapter.notifyDataSetChanged();
                    } else {
                        balanceList.setVisibility(View.GONE);
                        linear.setVisibility(View.GONE);
                    }
                    // A selected held product shows logoUrl entry 0, and an unselected one shows
                    // entry 1. Products not held keep the entry 2 logo set in changeUi.
                    if (productList1.get(j).userUse) {
                        productRows[j].setLogoImg(productList1.get(j).logoUrl.get(0));
                    }
                    // Row state for the selected product: 0 if held, 1 if not held but enabled, 2
                    // otherwise. The three branches cover every combination of the two flags.
                    if (productList1.get(j).userUse) {
                        productRows[j].setVisible(0);
                    } else if (!productList1.get(j).userUse && productList1.get(j).enable) {
                        productRows[j].setVisible(1);
                    }else if (!productList1.get(j).userUse && !productList1.get(j).enable) {
                        productRows[j].setVisible(2);
                    } 
                }
                else {
                    // Every row that was not tapped is put into state 2, so only one row is ever
                    // marked as selected.
                    productRows[j].setVisible(2);
                    if (productList1.get(j).userUse) {
                        productRows[j].setLogoImg(productList1.get(j).logoUrl.get(1));
                    }
                   
                }
            }
        }

    }

    /**
     * Gson target for the userProduct.category reply. Its field names must match the JSON keys for
     * parsing to fill them.
     */
    public class BalanceDetailData {
        public String retCode;
        public String sign;
        public Data data;
    }

    /**
     * choiceProductId is parsed but never read here. The two lists are copied into productList1
     * and userProductList1.
     */
    public class Data {

        public ArrayList<UserProductList> userProductList;
        public String choiceProductId;
        public ArrayList<ProductList> productList;
    }

    /**
     * One labelled figure. Only the first four of a product's entries are ever shown.
     */
    public class IndexList {
        public String name;
        public String value;

    }

    /**
     * One product category. tag, kaitongTag and toubaoTag are overwritten in changeUi with
     * generated view tags. logoUrl is read at index 0, 1 or 2, depending on whether the product is
     * held and whether it is selected.
     */
    public class ProductList {
        public long id;
        public String title;
        public String name;
        ArrayList<String> logoUrl;
        public String type;
        public boolean enable;
        public boolean sale;
        public String productDescUrl;
        public String brief;
        public ArrayList<IndexList> indexList;
        public boolean userUse;
        public String tag;
        public String kaitongTag;
        public String toubaoTag;
        public String agreement;

        public String getToubaoTag() {
            return toubaoTag;
        }

        public void setToubaoTag(String toubaoTag) {
            this.toubaoTag = toubaoTag;
        }

        public String getAgreement() {
            return agreement;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public String getKaitongTag() {
            return kaitongTag;
        }

        public void setKaitongTag(String kaitongTag) {
            this.kaitongTag = kaitongTag;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            // Used only for debugging output. It omits toubaoTag and agreement.
            return "ProductList [kaitongTag=" + kaitongTag + ", tag=" + tag + ", id=" + id + ", title=" + title + ", name=" + name + ", logoUrl=" + logoUrl + ", type=" + type + ", enable=" + enable + ", sale=" + sale
                    + ", productDescUrl=" + productDescUrl + ", brief=" + brief + ", indexList=" + indexList + ", userUse=" + userUse + "]";
        }

    }

    /**
     * Called by BaseActivity to set up the screen. The data request is sent at the end, after
     * every view and listener exists, so the reply always finds the views ready.
     */
    @Override
    protected void initWidget() {
        setContentView(R.layout.balance_detail);
        // Both extras are also written to SharedPreferences, and the productId extra becomes
        // productCategoryId in the request.
        name = getIntent().getStringExtra("name");
        productId = getIntent().getStringExtra("productId");
        saveStringToSp("SP_OLD_NOBLE", "SP_ProductName", name);
        saveStringToSp("SP_OLD_NOBLE", "SP_Detail", productId);
        leftView = (ImageView) findViewById(R.id.product_mig_left);
        rightView = (ImageView) findViewById(R.id.product_mig_right);
        visibleTxt = (TextView) findViewById(R.id.balance_detail_introduce_visible);
        secondLinear = (LinearLayout) findViewById(R.id.balance_second_layout);
        thirdLinear = (LinearLayout) findViewById(R.id.balance_third_layout);
        introTxt = (TextView) findViewById(R.id.balance_intrduce_text);
        introduceLayout = (RelativeLayout) findViewById(R.id.balance_detail_introduce_linear);
        introduceTxtLayout = (LinearLayout) findViewById(R.id.balance_detail_introduce_text);
        balanceList = (ListView) findViewById(R.id.balance_list);
        linear = (LinearLayout) findViewById(R.id.balance_linear);
        // Disabling the list stops record rows from reacting to taps. The list only displays data.
        balanceList.setEnabled(false);
        cancelTxt = (TextView) findViewById(R.id.head_left);
        sumbitTxt = (TextView) findViewById(R.id.head_rignt);
        titleTxt1 = (TextView) findViewById(R.id.balance_title1);
        titleTxt2 = (TextView) findViewById(R.id.balance_title2);
        nameTxt1 = (TextView) findViewById(R.id.balance_name1);
        nameTxt2 = (TextView) findViewById(R.id.balance_name2);
        nameTxt3 = (TextView) findViewById(R.id.balance_name3);
        nameTxt4 = (TextView) findViewById(R.id.balance_name4);
        qtyTxt1 = (TextView) findViewById(R.id.balance_qty1);
        qtyTxt2 = (TextView) findViewById(R.id.balance_qty2);
        qtyTxt3 = (TextView) findViewById(R.id.balance_qty3);
        qtyTxt4 = (TextView) findViewById(R.id.balance_qty4);
        topTxt = (TextView) findViewById(R.id.head_text);
        topTxt.setText(name);
        cancelTxt.setText("");
        cancelTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        sumbitTxt.setText("");

        // These literal tags are what onClick compares against to tell the intro header apart from
        // the intro text.
        introduceLayout.setTag("introduceLayout");
        introduceLayout.setOnClickListener(this);
        introduceTxtLayout.setTag("visibleLayout");
        introduceTxtLayout.setOnClickListener(this);
        balanceAdapter = new BalanceAdapter(BalanceDetail.this, balanceitem);
        balanceList.setAdapter(balanceAdapter);
        myGallery = (LinearLayout) findViewById(R.id.mygallery);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.home_scrollView_id);
        // After the finger lifts, the handler checks the scroll position every few milliseconds
        // until it stops changing, then snaps the row. For example, positions 0, 120, 200, 200
        // across successive polls trigger the snap on the poll where 200 repeats.
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastX = 0;
            // Only used as the what code that marks this listener's own messages, so the handler
            // ignores anything else.
            private int touchEventId = -9983761;
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // msg.obj is the view the listener is attached to, so this reassigns the same
                    // scroll view.
                    mHorizontalScrollView = (HorizontalScrollView) msg.obj;
                    if (msg.what == touchEventId) {
                        // An equal position means scrolling has stopped. Because lastX starts at
                        // 0, a row that is still at 0 on the first poll snaps at once.
                        if (lastX == mHorizontalScrollView.getScrollX()) {
                            Common.scrollViewToMove(itemNum, myGallery, mHorizontalScrollView);

                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, mHorizontalScrollView), 1);
                            lastX = mHorizontalScrollView.getScrollX();
                        }
                    }
                }

            };

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The first check runs 5 ms after release, and later checks run 1 ms
                        // apart.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                    default:
                        break;
                }
                // Returning false lets the scroll view still handle the touch itself, so normal
                // scrolling and flinging keep working.
                return false;
            }
        });
        myGallery.removeAllViews();

        // Loads the profile fields that onClick checks before it opens a product.
        getDataFromSp();
        // The lists are emptied before the request, because changeUi appends with addAll and does
        // not replace.
        userProductList1.clear();
        productList1.clear();
        Log.e("getStringFromSP(HelpClass.spName, HelpClass.spDetailId)", getStringFromSP("SP_OLD_NOBLE", "SP_Detail"));
        httpForProductInfo(productId);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Cached profile values read by getDataFromSp. An empty value in any of the six checked fields
     * sets SP_OpenInfoFlag to false.
     */
    String nameStr = "", idStyleStr = "", idNoStr = "", emailStr = "", phoneStr = "", sexStyleStr = "", type1 = "";

    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so the analytics page timing covers the
        // visible period.
        MobclickAgent.onPageStart("BalanceDetail"); // 统计页面
        MobclickAgent.onResume(this);

    }

    private void getDataFromSp() {
        nameStr = getStringFromSP("SP_OLD_NOBLE", "SP_UserName");
        idStyleStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityType");
        idNoStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityNo");
        emailStr = getStringFromSP("SP_OLD_NOBLE", "SP_EMMAIL");
        phoneStr = getStringFromSP("SP_OLD_NOBLE", "SP_PHONE");
        sexStyleStr = getStringFromSP("SP_OLD_NOBLE", "SP_Sex");
    }

    /**
     * Dispatches on the view's tag. If the tag is not the intro header, it may be the intro text
     * or a generated open or buy tag, and the loop finds the product whose stored tag matches.
     */
    @Override
    public void onClick(View v) {

        if (!v.getTag().equals("introduceLayout")) {// 投保或者是开通
            // Opens ProductDetail with the selected product's description URL. The loop that
            // follows then finds no matching open or buy tag for this literal.
            if (v.getTag().equals("visibleLayout")) {
                Intent intent = new Intent(BalanceDetail.this, ProductDetail.class);
                intent.putExtra("url", productList1.get(position).productDescUrl);
                startActivity(intent);
            }
            for (int j = 0; j < productList1.size(); j++) {
                // For an open button, the product id is stored and a flag records whether all six
                // profile fields are filled in. Then Regist_Agreement opens with the product's
                // agreement URL.
                if (v.getTag().equals(productList1.get(j).getKaitongTag())) {
                    saveStringToSp("SP_OLD_NOBLE", "SP_Product", productList1.get(j).id + "");
                    if (nameStr.equals("") || idStyleStr.equals("") || idNoStr.equals("") || emailStr.equals("") || phoneStr.equals("") || sexStyleStr.equals("")) {
                        saveBooleanToSp("SP_OLD_NOBLE", "SP_OpenInfoFlag", false);
                    } else {
                        saveBooleanToSp("SP_OLD_NOBLE", "SP_OpenInfoFlag", true);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("agreement", "USEPRODUCT");
                    intent.putExtra("url", productList1.get(j).agreement);
                    startActivity(intent.setClass(BalanceDetail.this, Regist_Agreement.class));
                    return;
                } else if (v.getTag().equals(productList1.get(j).getToubaoTag())) {
                    Intent intent = new Intent();
                    intent.putExtra("userProductId", userProductList1.get(j).userProductId);
                    intent.putExtra("userProductName", productList1.get(j).title);
                    intent.putExtra("order", j);
                    MobclickAgent.onEvent(BalanceDetail.this, "pensionBuy");
                    startActivity(intent.setClass(BalanceDetail.this, KaiTongAct.class));
                    return;
                } 
            }

        }

        else if (v.getTag().equals("introduceLayout")) {
            // Toggles the intro text. The label shows which action the next tap will perform.
            if (flag == true) {
                flag = false;
                introduceTxtLayout.setVisibility(View.GONE);
                visibleTxt.setText("显示");
            } else {
                flag = true;
                introduceTxtLayout.setVisibility(View.VISIBLE);
                visibleTxt.setText("隐藏");
            }
        }
    }

    /**
     * Sends the request body as JSON with appid, data, token and sign. data and the signed map
     * carry the same two values, userId and productCategoryId.
     */
    public void httpForProductInfo(String id) {
        JSONObject phoneJsonObject = new JSONObject();
        try {
            phoneJsonObject.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
            phoneJsonObject.put("productCategoryId", id);
        } catch (Exception e) {

        }

        // The sign is computed over a separate map, serialized to JSON text, with a fixed constant
        // appended. Common.toMD5 then hashes that text.
        HashMap<String, String> phoneInfo = new HashMap<String, String>();
        phoneInfo.put("productCategoryId", id);
        phoneInfo.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
        JSONObject obj = new JSONObject(phoneInfo);
        String objString = obj.toString() + "YOUR_SIGN_KEY";

        String strSigh = Common.toMD5(objString);// 签名
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("appid", "YOUR_APP_ID");
            param.put("data", phoneJsonObject);
            param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
            param.put("sign", strSigh);
            // The progress dialog shown here is dismissed in handleMessage, which runs for any
            // message.
            showProgressDialog("loading...");
            // handleMessage only parses replies whose what is 1, the value passed here.
            ThreadPoolUtils.execute(new JsonRunnable(BalanceDetail.this, handler, "https://api.app.example/userProduct.category", new JSONObject(param).toString(), 1));
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses the dialog first, so it closes for every message, including ones that are not
     * parsed. Then it hands the message to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
            case 1:
                BalanceDetailData mBalanceDetailData = gson.fromJson(msg.obj.toString(), new TypeToken<BalanceDetailData>() {
                }.getType());
                changeUi(mBalanceDetailData);
                break;

        }
        return super.handleMessage(msg);
    }

    /**
     * Appends the reply's lists and builds one widget per product in productList1 order. Then it
     * shows product 0 as selected.
     */
    private void changeUi(BalanceDetailData info) {
        userProductList1.addAll(info.data.userProductList);
        productList1.addAll(info.data.productList);
        productRows = new ProductItemWidget[productList1.size()];
        // With fewer than three products both arrows are hidden. Otherwise only the right arrow
        // shows, because the row starts at its left edge. The doCallback methods change them
        // later.
        if (productList1.size() < 3) {
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        } else {
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < productList1.size(); i++) {
            ProductItemWidget mProductItemWidget = new ProductItemWidget(getApplicationContext(), 1);
            // Each widget takes half of the inherited width, so two widgets fit across that width.
            mProductItemWidget.setLayoutParams(new ViewGroup.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProductItemWidget.setNameTxt(productList1.get(i).name);
            mProductItemWidget.logoImg.setOnClickListener(new ClickListener());
            mProductItemWidget.kaitongTxt.setOnClickListener(this);
            mProductItemWidget.touBaoBtn.setOnClickListener(this);
            // The same string is set on the view and, below, on the ProductList, so ClickListener
            // and onClick can match a tapped view to its index. For 4 products, row 2 gets a
            // suffix of "42".
            mProductItemWidget.logoImg.setTag(HelpClass.ProductTagSecond + productList1.size() + i);
            mProductItemWidget.kaitongTxt.setTag(HelpClass.ProductStartTag + productList1.size() + i);
            mProductItemWidget.touBaoBtn.setTag(HelpClass.ProductTouBaoTag + productList1.size() + i);

            productList1.get(i).setToubaoTag(HelpClass.ProductTouBaoTag + productList1.size() + i);
            productList1.get(i).setKaitongTag(HelpClass.ProductStartTag + productList1.size() + i);
            productList1.get(i).setTag(HelpClass.ProductTagSecond + productList1.size() + i);
            productRows[i] = mProductItemWidget;
            myGallery.addView(mProductItemWidget);
            // Initial row state: product 0 is selected (0 if held, 1 if enabled), and every other
            // row gets 2. Held products show their asset with modifyStr and the logo at entry 1.
            // Other products show the logo at entry 2.
            if (productList1.get(i).userUse) {
                if (i == 0) {
                    mProductItemWidget.setVisible(0);
                } else {
                    mProductItemWidget.setVisible(2);
                }
                mProductItemWidget.setQtyTxt(modifyStr(userProductList1.get(i).productAsset, 16));
                mProductItemWidget.setLogoImg(productList1.get(i).logoUrl.get(1));
            } else if (!productList1.get(i).userUse && productList1.get(i).enable) {
                if (i == 0) {
                    mProductItemWidget.setVisible(1);
                } else {
                    mProductItemWidget.setVisible(2);
                }
                mProductItemWidget.setLogoImg(productList1.get(i).logoUrl.get(2));
            }else if (!productList1.get(i).userUse && !productList1.get(i).enable) {
               
                    mProductItemWidget.setVisible(2);
                    mProductItemWidget.setLogoImg(productList1.get(i).logoUrl.get(2));
                }
            
        }
        // Fills the detail sections for product 0. Here enable decides whether they show, while
        // ClickListener decides by userUse.
        if (productList1.size() > 0) {
            topTxt.setText(productList1.get(0).title);
            if (productList1.get(0).enable) {
                balanceList.setVisibility(View.VISIBLE);
                linear.setVisibility(View.VISIBLE);
                introduceTxtLayout.setVisibility(View.VISIBLE);
                if (productList1.get(0).indexList.size() != 0) {
                    nameTxt1.setText(productList1.get(0).indexList.get(0).name);
                    nameTxt2.setText(productList1.get(0).indexList.get(1).name);
                    nameTxt3.setText(productList1.get(0).indexList.get(2).name);
                    nameTxt4.setText(productList1.get(0).indexList.get(3).name);
                    qtyTxt1.setText(productList1.get(0).indexList.get(0).value);
                    qtyTxt2.setText(productList1.get(0).indexList.get(1).value);
                    qtyTxt3.setText(productList1.get(0).indexList.get(2).value);
                    qtyTxt4.setText(productList1.get(0).indexList.get(3).value);
                }
                introTxt.setText(productList1.get(0).brief);

                // 判断是否显示列表
                if (productList1.get(0).userUse) {

                    // 列表第一行设置值
                    productRows[0].setLogoImg(productList1.get(0).logoUrl.get(0));
                    // Fills the table the same way as ClickListener, from the first two column
                    // names and the first two cells of each record.
                    titleTxt1.setText(userProductList1.get(0).recordColumnList.get(0));
                    titleTxt2.setText(userProductList1.get(0).recordColumnList.get(1));
                    balanceitem.clear();
                    for (int i = 0; i < userProductList1.get(0).recordList.size(); i++) {
                        BalanceItemEnity mBalanceItem = new BalanceItemEnity();
                        mBalanceItem.setData1(userProductList1.get(0).recordList.get(i).get(0));
                        mBalanceItem.setData2(userProductList1.get(0).recordList.get(i).get(1));
                        balanceitem.add(mBalanceItem);
                    }
                    JsonParse.setListViewHeightBasedOnChildren(balanceList);
                    balanceAdapter.notifyDataSetChanged();
                } else {
                    // A product that is enabled but not held hides thirdLinear instead of the
                    // list.
                    thirdLinear.setVisibility(View.GONE);
                }
            } else {
                linear.setVisibility(View.GONE);
                introduceTxtLayout.setVisibility(View.GONE);
                balanceList.setVisibility(View.GONE);
            }
        } else {
            // An empty product list hides every detail section and shows a short toast.
            secondLinear.setVisibility(View.GONE);
            thirdLinear.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.GONE);
            introduceTxtLayout.setVisibility(View.GONE);
            Toast.makeText(BalanceDetail.this, "此阶段无数据呈现。", Toast.LENGTH_SHORT).show();
        }
        // Set last, after all widgets are added, so scroll snapping always sees the full count.
        itemNum = productList1.size();
    }

    /**
     * Enlarges the text before the first '.' to textSize scaled pixels. With "1234.56", size 16
     * and scaledDensity 2.0, the span covers "1234" at (int)(32 + 0.5) = 32 px. Text without a dot
     * is returned without a span.
     */
    public SpannableStringBuilder modifyStr(String str, int textSize) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int start = 0;
        int end = str.indexOf(".");
        Log.e("改变字体大小", end + "start");
        // indexOf only returns -1 or an index inside the string, and start is 0, so only end >= 0
        // can fail here, when the string has no dot.
        if (end < str.length() && start >= 0 && end >= 0) {
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            float scaledDensity = displaysMetrics.scaledDensity;
            style.setSpan(new AbsoluteSizeSpan((int) (textSize * scaledDensity + 0.5f)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * The IArrayBack callbacks: 11 and 12 hide and show the left arrow, and 21 and 22 hide and
     * show the right arrow.
     */
    @Override
    public void doCallback11() {
        leftView.setVisibility(View.GONE);

    }

    @Override
    public void doCallback12() {
        leftView.setVisibility(View.VISIBLE);

    }

    @Override
    public void doCallback21() {
        rightView.setVisibility(View.GONE);

    }

    @Override
    public void doCallback22() {
        rightView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BalanceDetail");
        MobclickAgent.onPause(this);

    }

    /**
     * Held-product data at the same index as productList1. productAsset is shown by modifyStr.
     * recordColumnList supplies the two headers, and each recordList row needs at least two cells.
     */
    public class UserProductList implements Serializable {
     
        private static final long serialVersionUID = 1L;
        public long userProductId;
        public long productId;
        public String productName;
        public String productAsset;
        public ArrayList<String> recordColumnList;
        public ArrayList<ArrayList<String>> recordList;

        public long getUserProductId() {
            return userProductId;
        }

        public void setUserProductId(long userProductId) {
            this.userProductId = userProductId;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductAsset() {
            return productAsset;
        }

        public void setProductAsset(String productAsset) {
            this.productAsset = productAsset;
        }

        public ArrayList<String> getRecordColumnList() {
            return recordColumnList;
        }

        public void setRecordColumnList(ArrayList<String> recordColumnList) {
            this.recordColumnList = recordColumnList;
        }

    }
}
