/*
 * Pairs a menu title with a drawable that is loaded once from the given resource id when the item
 * is built.
 */
package com.gardanex.haze;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出框中的一项：图标和标题
 */
public class PopupItem {
	public CharSequence mTitle;
	public Drawable mDrawable;

	public PopupItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
