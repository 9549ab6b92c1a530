/*
 * Maps an eight-digit bank code to a Chinese bank name through an if-else chain over eighteen
 * fixed codes.
 */
package com.torritix.entranceguard.util;

public class BankCodeUtil {
	public static String codeToBank(String code) {
		// Returned unchanged when no code matches, so callers get an empty string for an unknown
		// code.
		String bank = "";
		// code must not be null, since equals is called on it and would throw
		// NullPointerException.
		if (code.equals("01020000")) {
			bank = "工商银行";
		} else if (code.equals("01030000")) {
			bank = "农业银行";
		} else if (code.equals("01040000")) {
			bank = "中国银行";
		} else if (code.equals("01050000")) {
			bank = "建设银行";
		} else if (code.equals("03010000")) {
			bank = "交通银行";
		} else if (code.equals("01000000")) {
			bank = "邮政储蓄银行";
		} else if (code.equals("03020000")) {
			bank = "中信银行";
		} else if (code.equals("03030000")) {
			bank = "光大银行";
		} else if (code.equals("03040000")) {
			bank = "华夏银行";
		} else if (code.equals("03050000")) {
			bank = "民生银行";
		} else if (code.equals("03060000")) {
			bank = "广发银行";
		} else if (code.equals("03070000")) {
			bank = "平安银行";
		} else if (code.equals("03080000")) {
			bank = "招商银行";
		} else if (code.equals("03090000")) {
			bank = "兴业银行";
		} else if (code.equals("03100000")) {
			bank = "浦发银行";
		} else if (code.equals("03170000")) {
			bank = "渤海银行";
		} else if (code.equals("04031000")) {
			bank = "北京银行";
		} else if (code.equals("04012900")) {
			bank = "上海银行";
		}
		return bank;
	}
}
