/*
 * Holds the server endpoint addresses the app calls, each made by appending a dotted method name
 * to one base address, so moving to another server means changing only INTERFACEADDRESS2. It also
 * holds referral page templates, each with a {0} slot the caller fills before opening, and most
 * are paired with a display title. Every field is a compile-time constant, so Java inlines the
 * values into the classes that use them, and changing a value means rebuilding those classes too.
 */
package com.fentadex.oldnoble.http;

public class HttpConstant {
    // 移动端地址
    public static final String INTERFACEADDRESS2 = "https://api.appservice.example/";
    /**
     * The base ends with a slash, so every path here is appended without one.
     */
    public static final String CaptchaUrl = INTERFACEADDRESS2 + "captcha.sms";
    /**
     * Ends with a slash, so the caller must append the final path segment before use.
     */
    public static final String CheckVersionUpdate = INTERFACEADDRESS2
            + "version/ANDROID/";
    // 获取消息
    public static final String GetMesUrl = INTERFACEADDRESS2 + "user.getUserMess";
    // 获取广播消息
    public static final String GetBroadCastUrl = INTERFACEADDRESS2
            + "user.getBroadcast";
    /*
     * 会员中心
	 */
    public static final String User = INTERFACEADDRESS2 + "user";
    /**
     * Same string as User: both resolve to the base address plus "user", so the two names reach
     * one endpoint.
     */
    public static final String UserInfo = INTERFACEADDRESS2 + "user";
    // user.accountHis
    public static final String UserBalance = INTERFACEADDRESS2
            + "user.accountHis";
    // productCategory
    public static final String MyProduct = INTERFACEADDRESS2
            + "productCategory";
    // useProduct
    public static final String UserProduct = INTERFACEADDRESS2
            + "useProduct";
    // card.user
    public static final String MyCard = INTERFACEADDRESS2 + "card.user";
    // card.bind
    public static final String CardBind = INTERFACEADDRESS2 + "card.bind";
    // 解绑
    public static final String CardUnBind = INTERFACEADDRESS2 + "card.unbind";
    //userProduct
    public static final String UserProductInfoCategory = INTERFACEADDRESS2 + "userProduct";
    /**
     * 更换头像
     */
    public static final String ChangeAvatar = INTERFACEADDRESS2
            + "userAvatar";
    /**
     * 修改密码
     */
    public static final String ChangePwd = INTERFACEADDRESS2
            + "user.password";
    /**
     * 修改之前验证
     */
    public static final String CheckInfo = INTERFACEADDRESS2
            + "dupCheck";

    /**
     * 协议
     */
    public static final String Agreement = INTERFACEADDRESS2
            + "agreement/";
    //user.registerykt
    public static final String RegistYktUrl = INTERFACEADDRESS2
            + "user.registerykt";
    public final static String PICTUREADDRESS = "";
    /**
     * Not built from the base address and using plain http, so it must be changed on its own when
     * the server moves.
     */
    public static final String MobileBizUrl= "http://m.appservice.example";
    /**
     * 用户注册url
     */
    public static final String RegistUrl = INTERFACEADDRESS2
            + "user.register";
    /**
     * 用户登录url
     */
    public static final String LoginUrl = INTERFACEADDRESS2
            + "user.login";

    /**
     * 用户忘记密码设置新密码url
     */
    public static final String SetNewPassword = INTERFACEADDRESS2
            + "user.password.forget";
    /**
     * Constant names here differ from the paths they point to, e.g. GetHangYeUrl ends in
     * merchant.getDomain, so match on the path when tracing a call to the server.
     */
    public static final String GetHangYeUrl = INTERFACEADDRESS2
            + "merchant.getDomain";
    public static final String GetCityUrl = INTERFACEADDRESS2
            + "merchant.getAllCity";
    public static final String GetShopName = INTERFACEADDRESS2
            + "merchant.getMerchantList";
    public static final String GetCollectShop = INTERFACEADDRESS2
            + "merchant.getStoreMerchant";
    public static final String CollectShopUrl = INTERFACEADDRESS2
            + "merchant.storeMerchant";
    public static final String GetShopDetailUrl = INTERFACEADDRESS2
            + "merchant.getMerchantDetail";
    public static final String GoToNav = INTERFACEADDRESS2
            + "merchant.goToNav";
    //            投保网络接口
    public static final String TouBaoUrl = INTERFACEADDRESS2
            + "userProduct.insure";
    /**
     * A different endpoint from UserProductInfoCategory, which points at plain userProduct; the
     * two are not interchangeable.
     */
    public static final String UserProductCategory = INTERFACEADDRESS2
            + "userProduct.category";


    /***************
     * 其他
     *******************************************/
    // 一号店的推荐连接
    public static final String YiHaoDianTitle = "一号店";
    /**
     * Each referral template from here on carries one {0} slot that must be replaced before the
     * link is opened, e.g. with java.text.MessageFormat.format(template, id).
     */
    public static final String YiHaoDianRuUrl = "http://m.yhd.com/?tracker_u=107089230&uid={0}";
    // 蘑菇街的推荐连接
    public static final String MogujieTitle = "蘑菇街";
    /**
     * The value put in {0} goes into the query string as is, so it must already be URL-safe; the
     * encoded target that follows must stay untouched.
     */
    public static final String MogujieRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=636&euid={0}&t=http%3A%2F%2Fm.mogujie.com%2Fx3";
    // 携程的推荐连接
    public static final String CtripTitle = "携程";
    public static final String CtripRuUrl = "http://u.ctrip.com/union/CtripRedirect.aspx?TypeID=2&Allianceid=24355&sid=459943&OUID={0}&jumpUrl=http://www.ctrip.com";
    // 拉手的推荐连接
    public static final String LashouTitle = "拉手网";
    public static final String LashouRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=426&euid={0}&t=http%3A%2F%2Fm.lashou.com%2F";
    // 苏宁的推荐连接
    public static final String SuningTitle = "苏宁易购";
    public static final String SuningRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=501&euid={0}&t=http%3A%2F%2Fm.suning.com%2F";
    // 唯品会的推荐连接
    public static final String weipinhuiTitle = "名品特卖";
    public static final String weipinhuiRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=390&euid={0}&t=http%3A%2F%2Fm.vip.com%2F";
    // 糯米团购
    public static final String baidunmTitle = "糯米团购";
    public static final String baidunmRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=696&euid={0}&t=http%3A%2F%2Fm.nuomi.com";
    // 大众点评的推荐连接
    public static final String DianPingJieRuUrl = "http://lite.m.dianping.com/D3DMrCHLiN";
    /**
     * Unlike the other referral entries, this pair has no {0} slot and no title constant, so both
     * are opened exactly as written.
     */
    public static final String DianPingMyticket = "http://lite.m.dianping.com/LC2A1JsPY7";
    // 生鲜食品的推荐连接
    public static final String shunfengyxTitle = "生鲜食品";
    public static final String shunfengyxRuUrl = "http://c.duomai.com/track.php?site_id=134014&aid=1227&euid={0}&t=http%3A%2F%2Fm.sfbest.com";
    /**
     * Unlike the referral links above, this is a server endpoint built on the base address.
     */
    public static final String ForDianPingUrl = INTERFACEADDRESS2 + "product.receiveDzdp";
}
