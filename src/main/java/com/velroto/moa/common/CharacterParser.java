/*
 * Holds one eagerly created instance, which getInstance returns on every call.
 */
package com.velroto.moa.common;

/**
 * 汉字转拼音工具（单例），通讯录取其实例。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}
}
