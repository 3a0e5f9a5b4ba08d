package com.miviria.m1app.datas;

/**
 * A user as club lists show one: id, name and icon path (or URL).
 */
public class MwUserInfo {
	/**
	 * Fields are package-private, so classes in this package can set them without the setters.
	 */
	String userId;
	String userName;
	String userIconPath;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserIconPath(String userIconPath) {
		this.userIconPath = userIconPath;
	}

	public String getUserIconPath() {
		return userIconPath;
	}
}
