/*
 * Lists offer wall offers and opens CustomOfferDetailActivity with the tapped offer's id. onCreate
 * initializes the SDK with the current user's id and attaches the adapter. onResume uses
 * OfferManager's cached list if it is valid; otherwise it shows a loading dialog and requests the
 * list. Either way, the offers are copied into a new List that replaces offerList, and the adapter
 * is told to redraw. The adapter reads offerList on every call. onDestroy dismisses the dialog and
 * destroys the shared OfferManager.
 */
package jp.dorravel.novel.famille.offerwalldemocustom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilio.login.DrariLioInfo;

import java.util.ArrayList;
import java.util.List;

import drarilio.dorravel.novel.famille.mycard.R;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.custom.OfferList;
import tw.drateria.adwall.custom.OfferManager;

public class CustomOfferWallActivity extends Activity{
	private ListView listview;
	private CustomAdapter customAdapter;
	/**
	 * Starts empty, so the adapter reports zero rows before any load. Each load replaces the list
	 * rather than changing it in place.
	 */
	private List<Offer> offerList = new ArrayList<Offer>();
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_offer_wall_activity);
		
		listview = (ListView)this.findViewById(R.id.listview);
		// The SDK is initialized with the current DrariLio user id before any offer request.
		OLOfferWall.initialize(this, DrariLioInfo.getInstance().getUserID(), "");
		customAdapter = new CustomAdapter();
		listview.setAdapter(customAdapter);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				// The row index maps straight into offerList, because getCount returns its size
				// and no header rows are added.
				Offer offer = offerList.get(index);
				Intent intent = new Intent(CustomOfferWallActivity.this,CustomOfferDetailActivity.class);
				intent.putExtra("offerId", offer.getOfferId());
				startActivity(intent);
	    	}
		});
		
		loadingDialog = new ProgressDialog(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (OfferManager.getInstance().isValid()) {
			OfferList offerList = OfferManager.getInstance().getOfferList();
			List<Offer> list = new ArrayList<Offer>();
			// Copied element by element into a java.util.List that the adapter indexes by row
			// position.
			for(int i=0;i<offerList.size();i++){
				list.add(offerList.get(i));
			}
			this.offerList = list;
			customAdapter.notifyDataSetChanged();
		} else {
			// The loading dialog appears only when a request is actually made, not when the cached
			// list is used.
			loadingDialog.show();
			loadOfferList();
		}		
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
    	// Destroys the OfferManager singleton when this screen is destroyed.
    	OfferManager.getInstance().destroy();
	}
	
	/**
	 * 取得任務清單
	 */
	private void loadOfferList(){
		OfferManager.getInstance().requestOfferList(new OfferManager.OfferListReceiver() {
	        @Override
	    	public void onSuccess(OfferList offerList) {
	        	// Results that arrive after the activity has started finishing are dropped, so the
	        	// list and dialog of a closing screen are left alone.
	        	if(!CustomOfferWallActivity.this.isFinishing()){
					List<Offer> list = new ArrayList<Offer>();
					for(int i=0;i<offerList.size();i++){
						list.add(offerList.get(i));
					}
					CustomOfferWallActivity.this.offerList = list;
					customAdapter.notifyDataSetChanged();
					
					loadingDialog.hide();
	        	}
	        }
	        
	        @Override
	        public void onFailure(String error) {
	        	// On failure the dialog is hidden and offerList keeps whatever it held before.
	        	loadingDialog.hide();
	        }
	    });
	}
	
	/**
	 * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHold {
		public TextView name ;
		public TextView caption ;
		public TextView rewards;
		public ImageView icon ;
		public TextView remain;
	}
	
	protected class CustomAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return offerList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Offer; the click handler and getView
			// read offerList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {	
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(CustomOfferWallActivity.this).inflate(R.layout.custom_offer_item,null);
				viewHold.name = (TextView)convertView.findViewById(R.id.name);
				viewHold.caption = (TextView)convertView.findViewById(R.id.caption);
				viewHold.icon = (ImageView)convertView.findViewById(R.id.imageView);
				viewHold.rewards = (TextView)convertView.findViewById(R.id.rewards);
				viewHold.remain = (TextView)convertView.findViewById(R.id.remain);
				convertView.setTag(viewHold);		
			} else {		
				// A recycled row already carries its ViewHold from when it was first inflated.
				viewHold = (ViewHold) convertView.getTag();
			}	
			Offer offer = offerList.get(index);
			viewHold.name.setText(offer.getName());
			viewHold.caption.setText(offer.getCaption());
			viewHold.rewards.setText(offer.getRewardsText());
			// Formats the offer's remaining amount into the offer_remain_amount string resource.
			viewHold.remain.setText(getResources().getString(R.string.offer_remain_amount,offer.getRemain()));
			ImageLoaderProxy.imageLoader().displayImage(offer.getIcon(), viewHold.icon,ImageOptions.build());
			return convertView;
		}
	}	
}
