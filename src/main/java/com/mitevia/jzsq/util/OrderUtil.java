/*
 * Builds and checks hex-string packets for a door device and parses the records it reports back.
 * Command builders such as getOpenDoorOrder or getPasswordOrder form the data part.
 * getDataPackageHex wraps that data with a count byte, the command, its complement and an XOR
 * checksum. checkAndGetData removes that wrapping again, and parseOrder splits the checked data
 * into type-length-value records. Every string carries two hex characters per byte, and int2Hex
 * emits lowercase, which the checksum comparison relies on.
 */
package com.mitevia.jzsq.util;

import android.text.TextUtils;

import com.mitevia.jzsq.bean.OpenDoorOrderBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderUtil {

	//订单中数据部分长度
	public static int ORDER_PACKAGE_SIZE = 210;

	/** 时间部分长度 */
	public static final int TIME_LEN = 12;
	/** 内部号码部分长度 */
	public static final int INNER_NUM_LEN = 10;
	/** 密码部分长度 */
	public static final int PWD_LEN = 6;

	/**0 同步时间失败*/
	public static final int ORDER_RESULT_SYN_TIME_FAILD = 1<<0;
	/**1 开门失败*/
	public static final int ORDER_RESULT_OPEN_DOOR_FAILD = 1<<1;
	/**2 添加固定密码失败*/
	public static final int ORDER_RESULT_ADD_FIXED_PSW_FAILD = 1<<2;
	/**3 删除固定密码失败*/
	public static final int ORDER_RESULT_DEL_FIXED_PSW_FAILD = 1<<3;
	/**4 添加内部号码失败*/
	public static final int ORDER_RESULT_ADD_INNER_NUM_FAILD = 1<<4;
	/**5 删除内部号码失败*/
	public static final int ORDER_RESULT_DEL_INNER_NUM_FAILD = 1<<5;
	/**6 添加随机密码失败*/
	public static final int ORDER_RESULT_ADD_RAN_PSW_FAILD = 1<<6;
	/**7 删除随机密码失败*/
	public static final int ORDER_RESULT_DEL_RAN_PSW_FAILD = 1<<7;

	/** 卡记录 */
	public static final int ORDER_TYPE_ICCARD_RECODE = 0x0a;
	/** 固定密码 */
	public static final int ORDER_TYPE_CONSTSTANT_PASSWORD_RECODE = 0x0b;
	/** 随机密码 */
	public static final int ORDER_TYPE_RANDOM_PASSWORD_RECODE = 0x0c;
	/** 结果 */
	public static final int ORDER_TYPE_RESULT = 0x09;
	
	/**成功*/
	public static final int ORDER_RESULT_SUCCESS = 0;

	/**设备上传指令时的每条指令发送间隔*/
	public static final int ORDER_PACKAGE_SEND_TIME_INTERVAL = 70;

	/** 十六进制转byte[] */
	public static byte[] hexString2Bytes(String hex) {
		// An odd trailing character is dropped because len rounds down.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// byteValue keeps only the low 8 bits, so "FF" parses to 255 and is stored as -1; a
			// pair that is not hex throws NumberFormatException.
			result[i] = hex2Int(hex.substring(i * 2, i * 2 + 2)).byteValue();
		}
		return result;
	}

	/** byte[] 转字符串 */
	public static String bytes2HexString(byte[] bytes) {
		String result = "";
		String hexString = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and prints as "FF"
			// rather than as a negative value.
			hexString = int2Hex(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				hexString = '0' + hexString;
			}
			// Output is uppercase even though int2Hex produces lowercase.
			result += hexString.toUpperCase();
		}
		return result;
	}
	
	/**解析订单*/
	public static List<OpenDoorOrderBean> parseOrder(String hexData) {
		List<OpenDoorOrderBean> mOrderList = new ArrayList<OpenDoorOrderBean>();
		// Each pass consumes one record: two characters of type, two characters of length in
		// bytes, then length*2 characters of content; fewer than 4 remaining characters end the
		// loop and are ignored.
		while (hexData.length() >= 4) {
			OpenDoorOrderBean order = new OpenDoorOrderBean();
			// 解析类型
			int type = hex2Int(hexData.substring(0, 2));
			order.setOrderType(type);
			//解析长度
			int len = hex2Int(hexData.substring(2, 4));
			//解析内容
			int start = 4;
			int end = start + len * 2;
			// A record whose declared length runs past the string stops parsing: that record and
			// everything after it are dropped, while earlier records are kept.
			if (end > hexData.length()) {
				break;
			}
			String content = hexData.substring(start, end);
			// Result records keep their raw hex content in extra; types other than the four known
			// ones are still added, with only their type set.
			if(type==ORDER_TYPE_RESULT){//结果
				order.setExtra(content);
			}else if(type==ORDER_TYPE_ICCARD_RECODE){//卡记录
				List<OpenDoorOrderBean.OrderBody> bodys = new ArrayList<OpenDoorOrderBean.OrderBody>();
				// For example, content of 44 characters yields two card bodies, and a trailing
				// piece shorter than 22 characters is discarded.
				for(int i=0;i+TIME_LEN+INNER_NUM_LEN<=content.length();){
					int bodyLen = TIME_LEN+INNER_NUM_LEN;
					String substring = content.substring(i,i+bodyLen);
					OpenDoorOrderBean.OrderBody body = new OpenDoorOrderBean.OrderBody();
					// The 6 time bytes become 12 decimal digits, so "180102030405" becomes
					// "240102030405", the form processTime expects.
					body.setTime(hexStr2DecimalStr(substring.substring(0,TIME_LEN)));
					body.setInnerNumber(substring.substring(TIME_LEN));
					bodys.add(body);
					i+=bodyLen;
				}
				order.setOrderBodyList(bodys);
			}else if(type==ORDER_TYPE_CONSTSTANT_PASSWORD_RECODE||type==ORDER_TYPE_RANDOM_PASSWORD_RECODE){//固定密码或者随机密码
				List<OpenDoorOrderBean.OrderBody> bodys = new ArrayList<OpenDoorOrderBean.OrderBody>();
				// For example, a record "0B09" followed by 18 hex characters declares 9 bytes and
				// gives exactly one body: 12 time characters and a 6-character password kept as
				// hex.
				for(int i=0;i+TIME_LEN+PWD_LEN<=content.length();){
					int bodyLen = TIME_LEN+PWD_LEN;
					String substring = content.substring(i,i+bodyLen);
					OpenDoorOrderBean.OrderBody body = new OpenDoorOrderBean.OrderBody();
					body.setTime(hexStr2DecimalStr(substring.substring(0,TIME_LEN)));
					body.setPwd(substring.substring(TIME_LEN));
					bodys.add(body);
					i+=bodyLen;
				}
				order.setOrderBodyList(bodys);
			}
			mOrderList.add(order);
			// 第一个length 之后字符串
			if(end<=hexData.length()){
				// Drops the consumed record so that the next pass starts at the following type
				// byte.
				hexData = hexData.substring(end);
			}else{
				break;
			}
		}
		return mOrderList;
	}

	/** 检验并返回数据部分 */
	public static String checkAndGetData(String hex) {
		// The input needs the 6 header characters, some data and the 2 checksum characters;
		// anything shorter returns null.
		if(hex.length()<9){
			return null;
		}
		// 返回验证过的数据，需要去掉 头部的 数据包数量，指令，指令反码 和底部校验和
		String data = hex.substring(6, hex.length() - 2);
		String checkSum = getCheckNumber(data);
		// getCheckNumber returns lowercase, so the received checksum is lowercased before the
		// comparison; a mismatch returns null.
		if (checkSum.equals(hex.substring(hex.length() - 2).toLowerCase())) {
			return data;
		}else{
			return null;
		}
	}

	/**获取包以十六进制数据
			 *<pre>
			 * 	1.数据包数量（固定01）
			 * 	2.指令（参照通信协议）
			 * 	3.指令反码（参照通信协议）
			 * 	4.数据
			 * 	5.校验和
			 *</pre>
			 * */
	public static String getDataPackageHex(int order,String data){
		// For example, getDataPackageHex(0x02, "020102") gives "01"+"02"+"fd"+"020102"+"01", since
		// 0x02^0x01^0x02 = 0x01, and checkAndGetData on that string returns "020102".
		String packageHex = int2Hex(1)+int2Hex(order)+ getReversedCode(order) + data + getCheckNumber(data);
		return packageHex;
	}

	/**检验和  校验--结尾字符
			 *  规则：所有字节进行异或，异或结果为校验和
			 *  */
	public static String getCheckNumber(String dataHex) {
		// Null or empty data gives null; otherwise the data must hold an even number of hex
		// characters.
		if(TextUtils.isEmpty(dataHex)){
			return null;
		}
		// Starts from the first byte and XORs in each following byte, so a single byte is its own
		// checksum.
		int checkNumber = hex2Int(dataHex.substring(0, 2));
		dataHex = dataHex.substring(2, dataHex.length());
		for (int i = 0; i < dataHex.length(); i += 2) {
			int j = hex2Int(dataHex.substring(i, i + 2));
			checkNumber = checkNumber ^ j;
		}
		return int2Hex(checkNumber);
	}

	/**获取反码，先转成整型计算，再转成十六进制*/
	public static String getReversedCode(int hex) {
		// For values 0 to 255, 0xff minus the value equals its bitwise complement; for example,
		// 0x02 gives "fd".
		return int2Hex(0xff-hex);
	}

	/**获取开门指令 十六进制数据*/
	public static String getOpenDoorOrder() {
		// Fixed data "020102": command 0x02, length 1 and value 0x02, in the same
		// type-length-value layout that parseOrder reads.
		return int2Hex(0x02)+int2Hex(0x01)+int2Hex(0x02);
	}

	/**获取同步时间指令  十六进制数据*/
	public static String getSyncTimeOrder(String serverTime) {
		// The length byte 0x06 matches a 12-digit decimal time packed into 6 bytes, so
		// "240102030405" is sent as "180102030405".
		return int2Hex(0x01)+int2Hex(0x06)+decimalStr2HexStr(serverTime);
	}

	/**获取添加或删除 密码指令  十六进制数据*/
	public static String getPasswordOrder(int order,String pwd) {
		// pwd is already hex, so its byte count is half its length; for example, "123456" gives
		// the length "03".
		return int2Hex(order)+int2Hex(pwd.length()/2)+pwd;
	}
	
	/**十进制字符串 转 十六进制字符串*/
	public static String decimalStr2HexStr(String decimalStr){
		// Each two decimal digits become one byte, so "59" becomes "3b"; this reverses
		// hexStr2DecimalStr for values 0 to 99, and empty or odd-length input gives null.
		if(TextUtils.isEmpty(decimalStr)||decimalStr.length()%2!=0){
			return null;
		}
		StringBuilder builder = new StringBuilder();
		while (decimalStr.length() > 0) {
			String s = decimalStr.substring(0, 2);
			Integer i = Integer.valueOf(s);
			String hexString = OrderUtil.int2Hex(i);
			builder.append(hexString);
			decimalStr = decimalStr.substring(2, decimalStr.length());
		}
		return builder.toString();
	}
	
	/**十六进制字符串 转 十进制字符串*/
	public static String hexStr2DecimalStr(String hexStr){
		if(TextUtils.isEmpty(hexStr)||hexStr.length()%2!=0){
			return null;
		}
		StringBuilder builder = new StringBuilder();
		while (hexStr.length() > 0) {
			String s = hexStr.substring(0, 2);
			int i = OrderUtil.hex2Int(s);
			String decStr = "";
			// Values below 10 are padded to two digits, but values above 99 give three digits, so
			// 0xff becomes "255" and the output is not always twice the byte count.
			if(i<10){
				decStr = "0"+i;
			}else{
				decStr = i+"";
			}
			builder.append(decStr);
			hexStr = hexStr.substring(2, hexStr.length());
		}
		return builder.toString();
	}

	/**获取十六进制字符串   ps:输入十六进制数据*/
	public static String toHexString(String data) {
		// Passes each pair through hex2Int and int2Hex, which turns it into lowercase, so "AB"
		// becomes "ab"; empty or odd-length input gives null.
		if(TextUtils.isEmpty(data)||data.length()%2!=0){
			return null;
		}
		StringBuilder builder = new StringBuilder();
		while (data.length() > 0) {
			String s = data.substring(0, 2);
			Integer i = OrderUtil.hex2Int(s);
			String hexString = OrderUtil.int2Hex(i);
			builder.append(hexString);
			data = data.substring(2, data.length());
		}
		return builder.toString();
	}

	/** 整型转十六进制 */
	public static String int2Hex(int i) {
		String hex = "";
		// Values of 256 or more are not cut down and give three or more digits; for example, 256
		// gives "100".
		if (i < 16) {//小于16 时补零，保证为两位
			hex = "0" + Integer.toHexString(i);
		} else {
			hex = Integer.toHexString(i);
		}
		return hex;
	}

	/**十六进制转整型*/
	public static Integer hex2Int(String hex) {
		// Throws NumberFormatException when the input is not hex.
		return Integer.valueOf(hex, 16);
	}

	public static String processTime(String time) {
		// Expects the decimal digits produced by hexStr2DecimalStr and uses only the first 12, so
		// "240102030405" gives "2024-01-02 03:04:05".
		if (time.length() < TIME_LEN)
			return null;
		String processedTime = MessageFormat
				.format("20{0}-{1}-{2} {3}:{4}:{5}", time.substring(0, 2),
						time.substring(2, 4), time.substring(4, 6),
						time.substring(6, 8), time.substring(8, 10),
						time.substring(10, 12));
		return processedTime;
	}

	/**判断开门返回的结果 是否成功	true 成功	*/
	public static boolean isOpendoorSuccess(int facts) {
		// Only the open-door bit decides: 0x01 (time sync failed) still counts as success, but
		// 0x02 does not.
		if ((facts & ORDER_RESULT_OPEN_DOOR_FAILD) == ORDER_RESULT_OPEN_DOOR_FAILD) {
			return false;
		} else {
			return true;
		}
	}
}
