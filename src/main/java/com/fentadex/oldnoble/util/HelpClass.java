/*
 * Collects app-wide constants: storage key names, paired lookup arrays for sex and identity
 * document types, numeric and string tags, share texts, and type codes for captchas, agreements
 * and messages. Every member is static final, so callers only read values from here and no shared
 * state changes at run time.
 */
package com.fentadex.oldnoble.util;

public class HelpClass {
    public static final String FileName = "loginInfo.txt";
    public static final String AppSign = "YOUR_APP_SIGN";
    public static final String AppId = "YOUR_APP_ID";

    public static final String spAccount = "SP_ACCOUNT";
    public static final String spSystemMesName = "spSystemMesNum";
    public static final String spBroadcastMesName = "spBroadcastMesNum";
    public static final String spProductId = "SP_Product";
    public static final String spProductName = "SP_ProductName";
    public static final String spOpenInfoFlag = "SP_OpenInfoFlag";
    public static final String spUserId = "SP_USERID";
    public static final String spName = "SP_OLD_NOBLE";
    public static final String spPwd = "SP_PWD";
    public static final String spToken = "SP_TOKEN";
    public static final String spRememberPwd = "SP_REMEMBER_PWD";
    public static final String spPhone = "SP_PHONE";
    /**
     * Key strings are compared by exact value, so editing one (such as this spelling) stops
     * matching anything stored or sent under the old text.
     */
    public static final String spEmail = "SP_EMMAIL";
    public static final String spBalance = "SP_BALANCE";
    public static final String spDetailId = "SP_Detail";
    public static final String spBirthday = "SP_Birthday";
    public static final String spSex = "SP_Sex";
    public static final String spIdentityNo = "SP_IdentityNo";
    public static final String spIdentityType = "SP_IdentityType";
    public static final String spUserName = "SP_UserName";
    public static final String spUserAvatar = "SP_Avatar";
    public static final String spFirstLogin = "SP_FIRST_LOGIN";
    /**
     * Index-aligned with sempleSex: sex[i] is the display label for the code sempleSex[i], so 0
     * pairs "男" with "MALE" and 2 pairs "未知" with "UNKNOWN"; reordering one array without the
     * other mismatches labels and codes.
     */
    public static final String[] sex = new String[]{"男", "女", "未知"};
    public static final String[] sempleSex = new String[]{"MALE", "FEMALE", "UNKNOWN"};
    /**
     * Index-aligned with simpleStyle, ten entries each, so style[1] "护照" maps to code "HZ" and
     * style[9] "其它证件" to "OTHER"; both arrays must change together.
     */
    public static final String[] style = new String[]{"身份证", "护照", "港澳通行证", "台胞证", "外国人居留证", "军官证",
            "回乡证", "警官证", "士兵证", "其它证件"};
    public static final String[] simpleStyle = new String[]{"SFZ", "HZ", "GHTXZ", "TBZ", "WGRJLZ",
            "JUNGZ", "HXZ", "JINGGZ", "SBZ", "OTHER"};
    /**
     * Holds eight labels in a different order from style, so its indices do not line up with style
     * or simpleStyle: cpStyle[1] is "军官证" while style[1] is "护照"; map through the label text, not
     * the index.
     */
    public static final String[] cpStyle = new String[]{"身份证", "军官证", "护照", "回乡证", "台胞证", "警官证", "士兵证", "其它证件"};

    public static final String TAG = "+oldNobleProject+";
    public static final String ProductTagFirst = "1000000";
    public static final String ProductTagSecond = "2000000";
    public static final String MainStartTag = "4000000";
    public static final String ProductStartTag = "3000000";
    public static final String ProductTouBaoTag = "5000000";
    /**
     * The card choices are strings while the Choose values below are ints, so they are compared in
     * different ways and cannot be mixed.
     */
    public static final String ChooseOldCard = "1";
    public static final String ChooseNormalCard = "2";
    public static final int ChooseFood = 4;
    public static final int ChooseHotel = 5;
    public static final int ChooseShop = 6;
    public static final int ChooseMore = 65540;
    public static final int ChooseShenghuofuwu = 65541;
    public static final int ChooseDingCan = 65542;
    //分享内容
    public static final String TouBaoSuccessContent = "每一笔消费，也是一笔投资！老来宝帮我通过日常的衣食住行赚取养老金，成为会员还有丰富的养老服务保障，立即下载APP了解更多：http://m.shop.example";
    public static final String ShopShareContent = "快来下载老来宝APP，消费的同时还有额外养老金赠送！下载地址：http://m.shop.example";
    public static final String SysMesShareContent = "老来宝，实现我环游世界的梦想！老来宝帮我通过日常的衣食住行赚取养老金，下载APP成为会员，你也可以！下载地址：http://m.shop.example";
    public static final String ShareTitle = "老来宝APP分享";
    public static final String ShareUrl = "http://m.shop.example";
    public static final String PockageName = "com.fentadex.oldnoble";
    //SP标记
    public static final String SP_LocationLon = "SP_LocationLon";
    public static final String SP_LocationLat = "SP_LocationLat";
    //产品购买用户协议
    public static final String UerProductAgreement = "USEPRODUCT";
    //注册协议
    public static final String RegisterAgreement = "REGISTER";
    //验证码类型常量
    public static final String SaptchaTypeRegister = "REGISTER";
    public static final String SaptchaTypeLogin = "LOGIN";
    public static final String SaptchaTypeModify = "MODIFY_PASSWORD";
    public static final String SaptchaTypeProduct = "USE_PRODUCT";
    public static final String SaptchaTypeForget = "FORGET_PASSWORD";
    //	 from标记
    public static final String FromLoginKey = "1";
    public static final String FromMipcaKey = "2";

    //消息类型
    public static final String APP_SYS = "APP_SYS";
    public static final String APP_USER = "APP_USER";
    public static final String APP_OTHER = "APP_OTHER";
    /**
     * APP_SYS1 and APP_OTHER1 hold the same strings as APP_SYS and APP_OTHER, so either constant
     * of a pair matches the same message type.
     */
    public static final String APP_SYS1 = "APP_SYS";
    public static final String APP_BROAD1 = "APP_BROAD";
    public static final String APP_OTHER1 = "APP_OTHER";

}
