/*
 * Data for one side-menu entry: title, icon, background, colour, size, width and id. The int
 * overloads of setTitle, setIcon and setBackground resolve a resource id through the stored
 * Context. The Context passed to the constructor must therefore be non-null before any of them is
 * used.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

//侧滑菜单项数据类
public class MenuItem2 {

	private Context context;
	private String title;
	private Drawable icon;
	private int id;
	private int titleColor;
	private int titleSize;
	private Drawable background;
	/**
	 * width, titleSize and titleColor are plain ints with no unit or range set here, and they
	 * default to 0.
	 */
	private int width;

	public MenuItem2(Context context) {
		this.context = context;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Replaces any previously set title with the resolved string.
	 */
	public void setTitle(int titleRes) {
		this.setTitle(context.getString(titleRes));
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setIcon(int iconRes) {
		icon = context.getResources().getDrawable(iconRes);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int backgroundRes) {
		this.background = context.getResources().getDrawable(backgroundRes);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
