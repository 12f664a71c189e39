/*
 * Adapts two parallel lists to a list view: the pay-type list sets the row count and the bitmap
 * list supplies the image at the same index. Each row is a bare ImageView whose id is its position
 * and whose tag is its pay type, so one shared click listener can tell rows apart.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 付費方式清單: 每列顯示該付費方式的圖示, id 為列的位置, tag 為付費類型, 點擊交給 GamePayProcess
 */
public class GamePayAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Bitmap> iconList;
	private LinkedList<String> payTypeList;
	private View.OnClickListener onClickListener;

	public GamePayAdapter(Activity activity, ArrayList<Bitmap> iconList, LinkedList<String> payTypeList, View.OnClickListener onClickListener) {
		this.activity = activity;
		this.iconList = iconList;
		this.payTypeList = payTypeList;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return payTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return payTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; any other view is replaced, since rows hold nothing
		// else.
		ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		icon.setAdjustViewBounds(true);
		icon.setPadding(16, 8, 16, 8);
		if (position < iconList.size()) {
			icon.setImageBitmap(iconList.get(position));
		}
		icon.setId(position);
		icon.setTag(payTypeList.get(position));
		icon.setOnClickListener(onClickListener);
		return icon;
	}
}
