/*
 * Backs a list view with one row per string in listWifiString, showing the string and an icon
 * chosen from that string's entries in the auth and strength maps. refresh replaces the contents
 * of the three collections in place and then notifies the view, so the objects handed to the
 * constructor are the ones that change.
 */
package com.gardanex.maibiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanex.haze.R;

import java.util.List;
import java.util.Map;

public class SignalListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> listWifiString;
	private Map<String, String> ssid_auth;
	private Map<String, Integer> ssid_strength;
	
	public SignalListAdapter() {
		
	}
	
	public SignalListAdapter(Context context, List<String> listWifiString, Map<String, String> ssid_auth, Map<String, Integer> ssid_strength) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listWifiString = listWifiString;
		this.ssid_auth = ssid_auth;
		this.ssid_strength = ssid_strength;
	}
	
	@Override
	public int getCount() {
		return listWifiString.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listWifiString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String wifiString = listWifiString.get(position);
		// Every listed string needs an entry in both maps: a missing auth value makes
		// auth.contains throw a NullPointerException, and a missing strength fails when Math.abs
		// unboxes it.
		String auth = ssid_auth.get(wifiString);
		Integer strength = ssid_strength.get(wifiString);
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs only
		// when a row is first inflated.
		if(null==convertView){
			convertView = mInflater.inflate(R.layout.l_signal_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.signal_ssid = (TextView)convertView.findViewById(R.id.ssid);
			viewHolder.signal_strength = (ImageView)convertView.findViewById(R.id.signal_strength);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.signal_ssid.setText(wifiString);
		// Auth strings containing OPEN or NONE take the l_strenth_05 to 08 icons, all others the
		// encry01 to 04 icons. The absolute strength picks the band, and each bound is exclusive:
		// -55 gives 55, which is not above 60 but is above 50, so it picks l_strenth_07 or
		// l_strenth_encry03. Exactly 40 falls through to l_strenth_05 or l_strenth_encry01.
		if(auth.contains("OPEN")||auth.contains("NONE")){
			if(Math.abs(strength)>60){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_08));
			}else if(Math.abs(strength)>50){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_07));
			}else if(Math.abs(strength)>40){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_06));
			}else{
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_05));
			}
		}else{
			if(Math.abs(strength)>60){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_encry04));
			}else if(Math.abs(strength)>50){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_encry03));
			}else if(Math.abs(strength)>40){
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_encry02));
			}else{
				viewHolder.signal_strength.setImageDrawable(mContext.getResources().getDrawable(R.drawable.l_strenth_encry01));
			}
		}
		return convertView;
	}
	
	/**
	 * The arguments must be other objects than the held ones, because the held collections are
	 * cleared first and the same list passed back would end up empty.
	 */
	public void refresh(List<String> wifilist, Map<String, String> ssid_auth, Map<String, Integer> ssid_strength ){
		this.listWifiString.clear();
		this.ssid_auth.clear();
		this.ssid_strength.clear();
		this.listWifiString.addAll(wifilist);
		this.ssid_auth.putAll(ssid_auth);
		this.ssid_strength.putAll(ssid_strength);
		this.notifyDataSetChanged();
	}
	
	public static class ViewHolder{
		public TextView signal_ssid;
		public ImageView signal_strength;
	}
}
