package com.velroto.moa.common;

import android.annotation.SuppressLint;
import android.icu.text.Transliterator;
import android.os.Build;

import java.nio.charset.Charset;

/**
 * 把汉字转成拼音，用于通讯录按字母排序。
 * Android 10（API 29）及以上用系统 ICU 的 "Han-Latin" 转写得到不带声调的完整拼音；
 * 更低版本按 GB2312 一级汉字（按拼音排列）的编码区间只取每个字的首字母。
 * 非汉字原样保留。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	/** GB2312 一级汉字每个声母的起始编码，最后一项是一级汉字的结束编码 */
	private static final int[] GB_CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	/** 与 GB_CODES 区间一一对应的首字母（没有 I、U、V 开头的拼音） */
	private static final char[] GB_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	private Object transliterator = null;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 转成拼音（低版本系统只有首字母），例如 "张三" 在新系统得到 "zhangsan"，低版本得到 "ZS"。
	 */
	@SuppressLint("NewApi")
	public String getSpelling(String chs) {
		if (chs == null) {
			return "";
		}
		if (Build.VERSION.SDK_INT >= 29) {
			if (transliterator == null) {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return ((Transliterator) transliterator).transliterate(chs).replace(" ", "");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			sb.append(c < 0x80 ? c : getInitial(c));
		}
		return sb.toString();
	}

	/** 一个汉字在 GB2312 一级汉字区间里的首字母，不在区间内的字原样返回 */
	private char getInitial(char c) {
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (bytes.length != 2) {
			return c;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < GB_LETTERS.length; i++) {
			if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
				return GB_LETTERS[i];
			}
		}
		return c;
	}
}
