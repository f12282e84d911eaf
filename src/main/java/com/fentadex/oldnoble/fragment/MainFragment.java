/*
 * Shows the signed-in user's home screen: a banner carousel, the pension balance, card counts,
 * product rows and shortcut tiles. onCreateView inflates the layout once, binds the widgets, then
 * posts a signed user request through ThreadPoolUtils with a JsonRunnable that reports back to
 * this fragment's Handler. handleMessage parses reply code 1 into AllData and fills the carousel,
 * the counters and the product rows, and caches profile fields in the "SP_OLD_NOBLE" preferences.
 * onResume then reads those preferences back for the unread-message badge and the avatar.
 * initWedget must run before the request is built, because it loads userId and tokenStr and
 * creates the handler.
 */
package com.fentadex.oldnoble.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeMainFlag;
import com.fentadex.oldnoble.adapter.CircleFlowIndicator;
import com.fentadex.oldnoble.adapter.ImagePagerAdapter;
import com.fentadex.oldnoble.adapter.ViewFlow;
import com.fentadex.oldnoble.db.FileService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.CardManagerAct;
import com.fentadex.oldnoble.ui.MesAct;
import com.fentadex.oldnoble.ui.Setting;
import com.fentadex.oldnoble.ui.YiHaoDianAct;
import com.fentadex.oldnoble.userui.Main;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.widget.MainWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler callback for the network reply and as the shared click listener for the
 * product rows that changeUI adds.
 */
public class MainFragment extends BaseFragment implements Handler.Callback,
		View.OnClickListener {
	private ViewFlow myViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private ImageView avatarImg;
	private TextView balanceTxt, oneCardTxt, pensionAssetsTxt, otherCardTxt, defaultAccountTxt;
	private RelativeLayout linearOld, linearOther, balanceLayout;
	private LinearLayout linear;
	private FileService fileService;
	TextView title_Txt;
	RelativeLayout title_Layout;
	RelativeLayout mesRelativeLayout;
	TextView mesFlag;
	RelativeLayout yiHaoDianLayout;
	RelativeLayout dianPingLayout;
	Button settingBtn;
	Button plusBtn;
	/**
	 * imageUrlList, linkUrlArray and imageTitle are parallel lists: index i in each belongs to the
	 * same banner.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/** Url列表 **/
	ArrayList<String> linkUrlArray = new ArrayList<String>();
	/** Title列表 **/
	ArrayList<String> imageTitle = new ArrayList<String>();
	/**
	 * Sum of the two unread-message counters read in onResume; only zero or less hides the badge.
	 */
	int num = 0;
	protected Handler handler;
	View view;
	private String avatar;
	private String userId = "", name = "", balance;
	private String mobileNo = "", sex, identityType, identityNo, email;
	private String bankCardCount;
	private String yktCardCount;

	private String userInfo = "";
	private String tokenStr = "";

	/**
	 * One entry per product row, in the same order the rows were added, so onClick can match a row
	 * by its tag.
	 */
	private ArrayList<productEnity> list = new ArrayList<productEnity>();
	/**
	 * Top-level reply shape that Gson fills from the JSON text delivered with message code 1.
	 */
	class AllData {
		String retCode;
		String sign;
		public Data1 data;
	}

	/**
	 * Payload of the user reply; field names must match the JSON keys, because Gson binds them by
	 * name.
	 */
	public class Data1 implements Serializable {

		private static final long serialVersionUID = 1L;
		double balance;
		String avatar, token, userId, mobileNo,identityType,identityNo,dzdp;

		public ArrayList<BannerList> bannerList;
		public ArrayList<UserProductCategoryList> userProductCategoryList;
		String sex, name,email;
		int yktCardCount, bankCardCount;

	}

	class BannerList implements Serializable {
		private static final long serialVersionUID = 1L;
		String linkUrl, picUrl, title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		@Override
		public String toString() {
			return "BannerList [title=" + title + ", picUrl=" + picUrl
					+ ", linkUrl=" + linkUrl + "]";
		}
	}

	/**
	 * One product category row; changeUI shows productCategoryName, defaultProductName,
	 * defaultProductAsset and the logo URL.
	 */
	class UserProductCategoryList implements Serializable {
		private static final long serialVersionUID = 1L;
		String defaultProductId, productCategoryId, defaultProductName,
				servProdCategoryLogoUrl;
		double defaultProductAsset;
		public String productCategoryName;
	}

	/**
	 * Links a product row's tag to its category id and name.
	 */
	class productEnity {

		String name;
		String id;
		String tag;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept in a field, so a later call reuses it and skips both the
		// widget setup and the network request.
		if (view == null) {
			view = inflater.inflate(R.layout.home_main, container, false);
			Log.e("Fragment", MainFragment.class.toString());
			initImageFlow(view);
			initWedget(view);
			JSONObject jOInfo;
			try {
				jOInfo = new JSONObject();

				// The request's data object and the signed map both hold only userId, so the
				// signature covers the same content that is sent as data.
				jOInfo.put("userId", userId);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				JSONObject jOInfo2 = new JSONObject(map);
				// 签名：数据JSON拼接密钥后取MD5
				String strReaday = jOInfo2.toString() + "YOUR_SIGN_KEY";
				String strSigh = Common.toMD5(strReaday);

				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("appid", "YOUR_APP_ID");
				map2.put("data", jOInfo);
				map2.put("sign", strSigh);
				map2.put("token", tokenStr);

				jOInfo2 = new JSONObject(map2);
				// The dialog stays up until handleMessage runs, which dismisses it for every reply
				// code.
				showProgressDialog("正在加载数据");
				ThreadPoolUtils
						.execute(new JsonRunnable(getActivity(), handler, "https://api.service.example/user", jOInfo2.toString(),
								1));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// A reused view may still be attached to its previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initImageFlow(View view) {
		myViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
	}

	private void changeImageFlow(final AllData allData) {

		// With no bannerList the indicator is made INVISIBLE and no adapter is set.
		if (allData.data.bannerList != null) {
			for (int i = 0; i < allData.data.bannerList.size(); i++) {
				imageUrlList.add(allData.data.bannerList.get(i).picUrl);
				linkUrlArray.add(allData.data.bannerList.get(i).linkUrl);
				imageTitle.add(allData.data.bannerList.get(i).title);
			}
			// A single banner has nothing to page through, so the dots are hidden, not attached.
			if (imageUrlList.size() <= 1)
				mFlowIndicator.setVisibility(View.GONE);
			else
				myViewFlow.setFlowIndicator(mFlowIndicator);
			myViewFlow.setAdapter(new ImagePagerAdapter(getActivity()
					.getApplicationContext(), imageUrlList, linkUrlArray,
					imageTitle).setInfiniteLoop(true));
			// The side buffer, start position and auto timer are all derived from the banner
			// count.
			myViewFlow.setmSideBuffer(imageUrlList.size());
			myViewFlow.setTimeSpan(4500);
			// Starts far from position zero so the infinite loop can scroll either way. With 3
			// banners it starts at 3000, a multiple of 3.
			myViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
			myViewFlow.startAutoFlowTimer(); // 启动自动播放
		} else {
			mFlowIndicator.setVisibility(View.INVISIBLE);
		}
	}

	private void initWedget(View view) {
		mesFlag = (TextView) view.findViewById(R.id.main_mes_flag);
		settingBtn = (Button) view.findViewById(R.id.main_setting_btn1);
		plusBtn = (Button) view.findViewById(R.id.main_plus_btn1);
		title_Txt = (TextView) view.findViewById(R.id.home_menu_title_textview1);
		plusText1 = (TextView) view.findViewById(R.id.red_plus_1);
		plusText2 = (TextView) view.findViewById(R.id.red_plus_2);

		oneCardUnitTxt = (TextView) view.findViewById(R.id.zhang_id1);
		otherCardUnitTxt = (TextView) view.findViewById(R.id.zhang_id2);
		dianPingLayout = (RelativeLayout) view.findViewById(R.id.dianping_layout);
		yiHaoDianLayout = (RelativeLayout) view.findViewById(R.id.yihaodian_layout);
		dianPingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(getActivity(), YiHaoDianAct.class)
				.putExtra("url", replaceUid("http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=696&euid={0}&t=http%3A%2F%2Fm.nuomi.com", userId))
				.putExtra("title", "糯米团购")
				.putExtra("rightButtonEnable", true));
			}
		});
		yiHaoDianLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {							
				
				startActivity(new Intent(getActivity(), YiHaoDianAct.class)
				.putExtra("url", replaceUid( "http://m.yhd.com/?tracker_u=YOUR_TRACKER_ID&uid={0}", userId))
				.putExtra("title", "一号店")
				.putExtra("rightButtonEnable", true));
			}
		});
		mesRelativeLayout = (RelativeLayout) view.findViewById(R.id.mes_layout);
		mesRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "MesKey");
				startActivity(new Intent(getActivity(), MesAct.class));
			}
		});
		
		settingBtn.setVisibility(View.VISIBLE);
		plusBtn.setVisibility(View.GONE);
		title_Txt.setText("我的老来宝");
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Setting.class));
			}
		});
		// These values must be read before onCreateView builds the request, which uses both.
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		tokenStr = getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN");

		// 创建一个handler，处理主线程创建的子线程消息
		handler = new Handler(this);

		balanceLayout = (RelativeLayout) view
				.findViewById(R.id.main_balance_layout);

		balanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "PensionBlanceKey");
				// Hands switching to another main screen to ChangeMainFlag, using the local Main
				// instance.
				mChangeMainFlag.doIt2(main);
			}
		});

		linearOld = (RelativeLayout) view.findViewById(R.id.main_bg_old);
		linearOld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "PensionCardKey");
				// Both card tiles open CardManagerAct and differ only in the cardStyle extra.
				startActivity(new Intent(getActivity(), CardManagerAct.class)
						.putExtra("cardStyle", HelpClass.ChooseOldCard));
			}
		});

		linearOther = (RelativeLayout) view.findViewById(R.id.main_bg_other);
		linearOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "OtherCardKey");
				startActivity(new Intent(getActivity(), CardManagerAct.class)
						.putExtra("cardStyle", HelpClass.ChooseNormalCard));
			}
		});
		fileService = new FileService(getActivity());
		linear = (LinearLayout) view.findViewById(R.id.main_linear);
		balanceTxt = (TextView) view.findViewById(R.id.main_balance_txt1);
		oneCardTxt = (TextView) view.findViewById(R.id.main_onecard_txt);
		otherCardTxt = (TextView) view.findViewById(R.id.main_othercard_txt);
		avatarImg = (ImageView) view.findViewById(R.id.ig_main_log1);
		// Shared by both avatar loads: placeholder for an empty URI, error image on failure, disc
		// cache and a 300 ms fade.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Unread counts are re-read on every resume, so the badge reflects changes made in other
		// screens.
		num = getIntFromSP("SP_OLD_NOBLE", "spSystemMesNum")
				+ getIntFromSP("SP_OLD_NOBLE", "spBroadcastMesNum");
		if (num == 0 || num < 0) {
			mesFlag.setVisibility(View.GONE);
		} else {
			mesFlag.setVisibility(View.VISIBLE);
		}

		MobclickAgent.onPageStart("MainFragment"); // 统计页面
		
		String avatarStr = getStringFromSP("SP_OLD_NOBLE", "SP_Avatar");
		// An empty string is what resolveJson stores when the server sends no avatar, so this
		// branch shows the bundled default.
		if (avatarStr.equals("")) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_default);
			common.sizeCompressImage(getActivity(), 72, 72); // 裁剪中心区域的方形图片
			
			avatarImg.setImageBitmap(common.toRoundBitmap(bitmap)); // 圆形、圆角处理
		} else {			
			MyApplication.iLoader.displayImage(avatarStr,
					avatarImg, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							default:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {										
							// Replaces the loader's plain bitmap with the rounded version once
							// loading succeeds.
							avatarImg.setImageBitmap(common.toRoundBitmap(loadedImage)); // 圆形、圆角处理
						}
					});
		}
	}

	Common common = new Common();

	/**
	 * Caches the user's profile in preferences and shows the avatar; it must run after changeUI,
	 * which sets the balance field saved here.
	 */
	private void resolveJson(final AllData infor) {
		avatar = infor.data.avatar;
		Log.e("avatar", "" + avatar);
		// A null avatar is saved as "", the marker onResume checks to choose the default image.
		if (avatar == null) {
			saveStringToSp("SP_OLD_NOBLE", "SP_Avatar", "");
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_default);

			avatarImg.setImageBitmap(common.toRoundBitmap(bitmap)); // 圆角处理
		} else {
			saveStringToSp("SP_OLD_NOBLE", "SP_Avatar", avatar);
			
			MyApplication.iLoader.displayImage(avatar,
					avatarImg, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							default:
								break;
							}

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {										
							avatarImg.setImageBitmap(common.toRoundBitmap(loadedImage)); // 圆角处理
						}
					});
		}
		// balance holds the text changeUI built from the reply, e.g. a balance of 12.5 is saved as
		// "12.5".
		saveStringToSp("SP_OLD_NOBLE", "SP_BALANCE", balance);
		mobileNo = infor.data.mobileNo;
		sex = infor.data.sex;
		saveStringToSp("SP_OLD_NOBLE", "SP_PHONE", mobileNo);
		identityType = infor.data.identityType;
		identityNo = infor.data.identityNo;
		name = infor.data.name;
		email = infor.data.email;
		saveStringToSp("SP_OLD_NOBLE", "SP_Sex", sex);
		saveStringToSp("SP_OLD_NOBLE", "SP_EMMAIL", email);
		saveStringToSp("SP_OLD_NOBLE", "SP_UserName", name);
		saveStringToSp("SP_OLD_NOBLE", "SP_IdentityNo", identityNo);
		saveStringToSp("SP_OLD_NOBLE", "SP_IdentityType", identityType);
	}

	final ChangeMainFlag mChangeMainFlag = new ChangeMainFlag();
	Main main = new Main();
	TextView oneCardUnitTxt, otherCardUnitTxt;
	TextView plusText1, plusText2;
	DisplayImageOptions options;
	/**
	 * Starts as "enable". A dzdp value other than "enable" or "disable" leaves the tile's
	 * visibility unchanged.
	 */
	String dPFlag = "enable";
	private void changeUI(final AllData allData) {
		dPFlag = allData.data.dzdp;
		if(dPFlag.equals("enable")) {
			dianPingLayout.setVisibility(View.VISIBLE);
		} else if(dPFlag.equals("disable")) {
			dianPingLayout.setVisibility(View.GONE);
		}
		// The double is concatenated directly, so 12.5 shows as "12.5元".
		balanceTxt.setText(allData.data.balance + "元");
		balance = "" + allData.data.balance;
		// With zero cards the count is hidden and the unit label turns into a red prompt to add a
		// card; otherwise the count and a gray unit are shown.
		if (allData.data.yktCardCount == 0) {
			oneCardTxt.setVisibility(View.GONE);
			oneCardUnitTxt.setText("添加一卡通");
			oneCardUnitTxt.setTextColor(Color.RED);
			plusText1.setVisibility(View.GONE);
		} else {
			oneCardTxt.setVisibility(View.VISIBLE);
			oneCardUnitTxt.setText("张");
			oneCardUnitTxt.setTextColor(Color.GRAY);
			plusText1.setVisibility(View.VISIBLE);
			oneCardTxt.setText(allData.data.yktCardCount + "");
		}
		if (allData.data.bankCardCount == 0) {
			otherCardTxt.setVisibility(View.GONE);
			otherCardUnitTxt.setText("添加银行卡");
			otherCardUnitTxt.setTextColor(Color.RED);
			plusText2.setVisibility(View.GONE);
		} else {
			otherCardTxt.setVisibility(View.VISIBLE);
			otherCardUnitTxt.setText("张");
			otherCardUnitTxt.setTextColor(Color.GRAY);
			plusText2.setVisibility(View.VISIBLE);
			otherCardTxt.setText(allData.data.bankCardCount + "");
		}

		// Only the entity list is cleared here; rows are appended to linear.
		list.clear();
		for (int i = 0; i < allData.data.userProductCategoryList.size(); i++) {

			MainWidget mMainWidget = new MainWidget(getActivity());
			// The same tag value is set on the row and stored in productEnity, which is how
			// onClick finds the clicked product.
			mMainWidget.linear.setTag(HelpClass.MainStartTag + i);
			mMainWidget.linear.setOnClickListener(this);
			productEnity product = new productEnity();
			product.setId(allData.data.userProductCategoryList.get(i).productCategoryId);
			product.setName(allData.data.userProductCategoryList.get(i).productCategoryName);
			product.setTag(HelpClass.MainStartTag + i);
			list.add(product);
			mMainWidget
					.setNameTxt(allData.data.userProductCategoryList.get(i).productCategoryName);
			mMainWidget
					.setAccountTxt(allData.data.userProductCategoryList.get(i).defaultProductName);
			mMainWidget.setQtyTxt(""
					+ allData.data.userProductCategoryList.get(i).defaultProductAsset);
			mMainWidget
					.setLogoImg(allData.data.userProductCategoryList.get(i).servProdCategoryLogoUrl);
			linear.addView(mMainWidget);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed before the switch, so the dialog closes for error codes and unknown codes
		// alike.
		dismissProgressDialog();
		switch (msg.what) {
		// -2 carries an optional message text; with a null obj nothing is shown.
		case -2:
			if (msg.obj != null) {
				showShortToast((String) msg.obj);
			}
			break;
		case -3:
			showShortToast(getString(R.string.http_no_network));
			break;
		case 1:
			// Order matters: changeImageFlow and changeUI fill the views, then resolveJson saves
			// the balance that changeUI derived.
			AllData allData = gson.fromJson(msg.obj.toString(), new TypeToken<AllData>() {
			}.getType());
			
			changeImageFlow(allData);
			changeUI(allData);
			resolveJson(allData);

			break;
		case 2:
			Log.e("版本更新！", msg.obj.toString());
			break;
		}
		// Returns false, so the message is not marked as handled by this callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Checks every product rather than stopping at the first match; the analytics event name
		// carries the row index, e.g. "PensionAssetsKey2" for the third row.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTag().equals(v.getTag())) {
				MobclickAgent.onEvent(getActivity(), "PensionAssetsKey" + i);
				mChangeMainFlag.doIt3(main);

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics page timing covers only the visible
		// period.
		MobclickAgent.onPageEnd("MainFragment"); // 统计页面
	}
	
	/**
	 * Replaces every literal "{0}" with the id, e.g. "...uid={0}" with id "42" becomes
	 * "...uid=42".
	 */
	private String replaceUid(String url, String uId){
		return url.replace("{0}", uId);
	}
}
