package com.solvenia.wynapp;

import java.security.MessageDigest;

/**
 * The 16-character MD5 form (the middle of the 32-character hex digest) used for passwords and tag codes.
 */
public class MD5 {
	public static String md5Password16(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(8, 24);
		} catch (Exception e) {
			return "";
		}
	}
}
