/*
 * Hosts an offer list that fetches pages through OfferTask with type 1 and renders each row with
 * an OfferItemView. The list is created and its first page requested in onCreateView, so each time
 * the view is recreated a new list and a new request are made. Taps go to an OfferClickHandler.
 * The refresh, list end and load more callbacks here do nothing, because the list view wires its
 * own refresh and paging.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.OfferTask;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.ImageLoadListener;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;

public class OfferListFragment extends Fragment implements PullRefreshView.OnRefreshListener, ListState {

	private OfferListView offerList;
	
	public OfferListFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		offerList = new OfferListView(getActivity());
		
		CommandParams params = new CommandParams();
		params.put("type", 1);
		
		offerList.setTask(OfferTask.class, params);
		offerList.load(true);
		
		offerList.setItemViewClass(ItemViewHolder.class);
		offerList.setItemClickCallback(clickCallback);
		return offerList;
	}

	/**
	 * The adapter creates this through its no-arg constructor by reflection, one per new row view.
	 * It keeps that row's view so bind can fill it when the view is recycled.
	 */
	public static class ItemViewHolder extends AdapterItem {
		
		private OfferItemView itemView;
		
		@Override
		public View createView(Context context) {
			itemView = new OfferItemView(context);
			return itemView;
		}
		
		@Override
		public void bind(Context context, Object item) {
			if ( itemView != null ) {
				HashMap<String,String> row = (HashMap<String,String>)item;
				itemView.titleView().setText(row.get("title"));
				itemView.titleView().setText(row.get("name"));
				// The price text is the raw price value followed directly by the configured
				// currency string; for example, "30" and "USD" give "30USD".
				itemView.priceView().setText(row.get("price") + ConfigManager.getInstance().getCurrency());
				itemView.explainView().setText(row.get("explain"));
				ImageLoaderProxy.imageLoader().displayImage(row.get("icon"), itemView.icon(), ImageOptions.build(), new ImageLoadListener());
			}
		}
		
	}
	
	/**
	 * Built at construction with this fragment, so that taps can reach the fragment's activity.
	 */
	private OfferListView.ItemClickCallback clickCallback = new OfferClickHandler(this);

	@Override public void onListEnd() {}

	@Override public void onLoadMore() {}

	@Override public void onRefresh(PullRefreshView view) {}
}
