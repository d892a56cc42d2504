/*
 * Validates user input with precompiled regular expressions, and every check returns false for
 * null. The phone, landline and e-mail checks are static; the others need an instance. The
 * 18-digit ID check goes beyond the format: it also requires a real, non-future birth date and the
 * check character computed from the first 17 digits. The 15-digit check stops after the date.
 */
package com.mitevia.jzsq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 输入格式校验：手机号、固话、邮箱、用户名、密码、身份证号
 */
public class CheckUtil {

	/** 11 位手机号，1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带 3-4 位区号（0 开头，可用 - 分隔），号码 7-8 位 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9]+([._\\-][A-Za-z0-9]+)*@[A-Za-z0-9]+([.\\-][A-Za-z0-9]+)*\\.[A-Za-z]{2,}$");
	/** 号段校验：13x、14x、15x、16x、17x、18x、19x，共 11 位 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1(3\\d|4[5-9]|5[0-35-9]|6[2567]|7[0-8]|8\\d|9[0-35-9])\\d{8}$");
	/** 用户名（也用于密码）：字母、数字、下划线 */
	private static final Pattern NAME = Pattern.compile("^[A-Za-z0-9_]+$");
	/** 密码：字母和数字组成，且两者都要有 */
	private static final Pattern PWD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]+$");

	/** 18 位身份证前 17 位的加权因子 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模 11 对应的校验码 */
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 验证手机号码（按号段） */
	public boolean checkMobileNO(String mobile) {
		return mobile != null && MOBILE_NO.matcher(mobile).matches();
	}

	/** 验证用户名 */
	public boolean checkName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	/** 验证密码 */
	public boolean checkPWD(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}

	/**
	 * 18 位身份证号：6 位地区码、8 位出生日期、3 位顺序码、1 位校验码（0-9 或 X）
	 */
	public boolean checkId(String id) {
		// The format is checked first, so the substring and charAt calls below stay in range and
		// each of the first 17 characters is a digit.
		if (id == null || !id.matches("^[1-9]\\d{16}[\\dXx]$")) {
			return false;
		}
		if (!isBirthday(id.substring(6, 14), "yyyyMMdd")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each digit is multiplied by its weight and added to the sum; sum % 11 then picks the
			// expected character. For example, a sum of 189 gives 189 % 11 = 2, so the last
			// character must be X.
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// toUpperCase lets a lower-case x pass as X.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
	}

	/**
	 * 15 位（一代）身份证号：6 位地区码、6 位出生日期（yyMMdd）、3 位顺序码
	 */
	public boolean checkIds(String id) {
		if (id == null || !id.matches("^[1-9]\\d{14}$")) {
			return false;
		}
		// The two-digit year is read as 19yy, so a 15-digit number can only hold a birth date in
		// the 1900s.
		return isBirthday("19" + id.substring(6, 12), "yyyyMMdd");
	}

	/** 出生日期必须是真实存在且不晚于今天的日期 */
	private static boolean isBirthday(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects impossible dates such as a 30th of February instead of
		// rolling them into the next month.
		format.setLenient(false);
		try {
			Date d = format.parse(date);
			// The parsed date is midnight of that day, so today still passes and only later days
			// fail.
			return !d.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
