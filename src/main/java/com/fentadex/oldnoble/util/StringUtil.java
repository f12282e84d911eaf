/*
 * Masks parts of ID numbers, phone numbers, emails and user names by replacing an index range with
 * repeated "*". Each hide method picks its range and delegates to customReplace, which builds the
 * stars with compSpecifiedNumberChar. Empty input returns "".
 */
package com.fentadex.oldnoble.util;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * 隐藏 “身份证号、手机号、邮箱、用户名”的部分字符，用*代替，下标从0开始
	 * <p/>
	 * 身份证号：保留前三位和后四位，中间所有的位数用*代替；
	 * <p/>
	 * 手机号：从第四个开始，到第七个结束，中间用*代替；
	 * <p/>
	 * 邮箱：从第三个开始，到@之前，中间用*代替；
	 * <p/>
	 * 用户名：从第二个开始，到字符串结束，用*代替；
	 */
	public static String hideIdNumber(String idNumber) {
		return TextUtils.isEmpty(idNumber) ? "" : customReplace(idNumber, 3, idNumber.length() - 4, "*");
	}

	public static String hidePhoneNumber(String phoneNumber) {
		// Replaces indices 3 to 6, so "13812345678" becomes "138****5678"; a string shorter than 7
		// characters throws from the range check.
		return TextUtils.isEmpty(phoneNumber) ? "" : customReplace(phoneNumber, 3, 7, "*");
	}

	public static String hideEmail(String email) {
		return TextUtils.isEmpty(email) ? "" : customReplace(email, 2, email.indexOf("@"), "*");
	}

	public static String hideUserName(String userName) {
		// Keeps only the first character: "alice" becomes "a****".
		return TextUtils.isEmpty(userName) ? "" : customReplace(userName, 1, userName.length(), "*");
	}

	/**
	 *    *
	 *    *  字符串特定位数被某个字符替代
	 *    * formerStr   被操作的对象
	 *    * beginIndex  开始下标
	 *    * endIndex    结束下标
	 *    * replacement 替代字符
	 *    
	 */

	public static String customReplace(String formerStr, int beginIndex, int endIndex, String replacement) {
		// Null or empty input is returned unchanged without checking the indices.
		if (!TextUtils.isEmpty(formerStr)) {
			if (beginIndex < 0 || endIndex > formerStr.length()) {
				throw new RuntimeException("下标非法");
			}

			formerStr = formerStr.substring(0, beginIndex) + compSpecifiedNumberChar(endIndex - beginIndex, replacement) + formerStr.substring(endIndex);
		}

		return formerStr;
	}

	/**
	 * Returns an empty string when num is zero or negative, because the loop never runs.
	 */
	public static String compSpecifiedNumberChar(int num, String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < num; i++) {
			sb.append(str);
		}

		return sb.toString();
	}
}
