/*
 * Ordered, mutable list of side-menu items bound to a Context, plus a view-type int. getMenuItems
 * returns the backing list itself, so changes made through it change the group.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup {

	private Context context;
	private List<MenuItem2> menuItems;
	private int viewType;

	public MenuGroup(Context context){
		this.context = context;
		this.menuItems = new ArrayList<MenuItem2>();
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(MenuItem2 item){
		menuItems.add(item);
	}

	public void removeMenuItem(MenuItem2 item){
		menuItems.remove(item);
	}

	public List<MenuItem2> getMenuItems(){
		return menuItems;
	}

	/**
	 * Throws IndexOutOfBoundsException when position is outside 0 to size minus 1.
	 */
	public MenuItem2 getMenuItem(int position){
		return menuItems.get(position);
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewtType) {
		this.viewType = viewtType;
	}
}
