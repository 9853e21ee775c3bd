/*
 * Converts DesktopInfo objects into User objects and exposes one shared static map of users.
 */
package cn.zenmeto.xiaozhi.tv.util;

import cn.zenmeto.xiaozhi.tv.model.DesktopInfo;
import cn.zenmeto.xiaozhi.tv.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DesktopInfo to User
 *
 */
public class DtoUtils {
	
	private static Map<String, User> map = new LinkedHashMap<String, User>();

	/**
	 * Copies ip into address, plus port, domain, username and password; isDefault is not set here.
	 * A null input returns null.
	 */
	public static User from(DesktopInfo desktopInfo) {
		User user = null;
		if (desktopInfo != null) {
			user = new User();
			user.setAddress(desktopInfo.getIp());
			user.setPort(desktopInfo.getPort());
			user.setDomain(desktopInfo.getDomain());
			user.setUsername(desktopInfo.getUsername());
			user.setPassword(desktopInfo.getPassword());
		}
		return user;
	}

	/**
	 * Returns the live map itself, so every caller sees the same entries in insertion order.
	 */
	public static Map<String, User> getMap() {
		return map;
	}
}
