/*
 * Drop-down menu window for the main screen's plus button. Items are added with addPopupItem, and
 * show refreshes the list before opening the window below the anchor. A tap on a row first
 * dismisses the window, then reports that row's PopupItem and position to the listener, if one is
 * set. PopupAdapter reads the same mItems list, so rows and reported items share one order.
 */
package com.gardanex.haze;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面加号弹出的菜单
 */
public class PopupView extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private List<PopupItem> mItems = new ArrayList<PopupItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public interface OnItemOnClickListener {
		void onItemClick(PopupItem item, int position);
	}

	public PopupView(Context context, int width, int height) {
		// The final true makes the window focusable. With setOutsideTouchable and a background
		// drawable set, a tap outside the window dismisses it.
		super(LayoutInflater.from(context).inflate(R.layout.popup_view, null), width, height, true);
		this.mContext = context;
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popupbg)));
		setOutsideTouchable(true);
		mListView = (ListView) getContentView().findViewById(R.id.popup_list);
		mListView.setAdapter(new PopupAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mItems.get(position), position);
				}
			}
		});
	}

	public void addPopupItem(PopupItem item) {
		mItems.add(item);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	/**
	 * 在 anchor 下方显示
	 */
	public void show(View anchor) {
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		showAsDropDown(anchor);
	}

	private class PopupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built in code, so a recycled convertView can be cast
			// directly. Padding, gravity and colour are set once on a new row; title and icon are
			// set on every call.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(mContext);
				textView.setPadding(30, 20, 30, 20);
				textView.setCompoundDrawablePadding(20);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			PopupItem item = mItems.get(position);
			textView.setText(item.mTitle);
			textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			return textView;
		}
	}
}
