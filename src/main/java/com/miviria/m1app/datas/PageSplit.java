/*
 * Holds a resource id, a description and a selection flag that starts false, with plain getters
 * and setters and no other logic.
 */
package com.miviria.m1app.datas;

public class PageSplit {
	private int resId;
	private String description;
	private boolean selectStatus = false;
	
	public void setResId(int id) {
		resId = id;
	}
	public int getResId() {
		return resId;
	}
	public void setDescription(String desc) {
		description = desc;
	}
	public String getDescription() {
		return description;
	}
	public void setSelectStatus(boolean s) {
		selectStatus = s;
	}
	public boolean getSelectStatus() {
		return selectStatus;
	}
}
