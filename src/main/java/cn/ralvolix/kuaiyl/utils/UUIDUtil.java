/*
 * Returns a fresh random UUID string, either in its standard hyphenated form or as 32 hex
 * characters with the hyphens removed.
 */
package cn.ralvolix.kuaiyl.utils;

import java.util.UUID;

/**
 * @功能: 获取UUID
 */
public class UUIDUtil {


	/**
	 * @功能: 获取普通的UUID
	 */
	public static String getUUIDSample() {
		return UUID.randomUUID().toString();

	}

	/**
	 * @功能: 获取去除-的UUID
	 */
	public static String getUUIDNoSplit() {
		return UUID.randomUUID().toString().replace("-", "");

	}



}
