/*
 * A list that pages through data fetched by a pluggable Task class. load puts the page number into
 * the request params and hands them to the API client. An OfferLoadCallback then fills the shared
 * items list and refreshes the adapter. Pull to refresh restarts at page 1, load more moves to the
 * next page, and a complete flag from the server stops further requests. Rows are drawn by
 * instantiating the configured AdapterItem class, and taps pass the row map to the click callback.
 * setTask must be called first; otherwise load does nothing.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.Task;
import tw.drateria.adwall.comm.ImageLoadListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import tw.drateria.adwall.images.ColorUtil;

public class OfferListView extends LinearLayout implements PullRefreshView.OnRefreshListener {
	
	private CommandParams requestParams;
	private Class<? extends Task> taskClass;
	private Class<? extends AdapterItem> itemViewClass;
	
	LinkedList<HashMap<String,String>> items = new LinkedList<HashMap<String,String>>();
	private ImageLoadingListener imageLoadListener = new ImageLoadListener();
	
	/**
	 * Set by the callback's onStart and cleared on success or failure; while it is true, load only
	 * stops the refresh and load more indicators.
	 */
	boolean loading = false;
	int page = 0;
	/**
	 * Becomes 1 once the server reports the last page; an initial load resets it to 0.
	 */
	int complete = 0;
	
	PullRefressListView listView;
	OfferAdapter adapter;
	
	public OfferListView(Context context) {
		this(context, 1);
	}
	
	public OfferListView(Context context, int listMode) {
		super(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView = new PullRefressListView(context, listMode);
		listView.setLayoutParams(lp);
		adapter = new OfferAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.getListView().setSelector(ColorUtil.colorDrawable("TRANSPARENT"));
		addView(listView);

		listView.setLoadMoreListener(new RefreshListener(this));
		listView.getListView().setOnItemClickListener(new ListItemClickListener(this));
	}
	
	/**
	 * The click position is used directly as an index into items, so the callback receives that
	 * row's map.
	 */
	@SuppressWarnings("unchecked")
	void notifyItemClick(int position, View view) {
		if (itemClickCallback != null) {
			itemClickCallback.onItemClick(items.get(position), position, view);
		}
	}
	
	public void setItemViewClass(Class<? extends AdapterItem> clazz) {
		this.itemViewClass = clazz;
	}
	
	public void setTask(Class<? extends Task> taskClass, CommandParams params) {
		this.taskClass = taskClass;
		// Null params are replaced with an empty set, so load can always put the page number.
		requestParams = (params == null) ? new CommandParams() : params;
	}
	
	@Override
	public void onRefresh(PullRefreshView view) {
		load(true);
	}
	
	private ItemClickCallback itemClickCallback;
	
	public void setItemClickCallback(ItemClickCallback listener) {
		this.itemClickCallback = listener;
	}
	
	/**
	 * Returns true only when a request was sent. Example: page 3 has loaded and complete is still
	 * 0, so load(false) sends page 4; if complete were 1, it would stop the indicators and return
	 * false. An init load resets page and complete first, so it sends page 1 unless a load is
	 * already in progress.
	 */
	public boolean load(boolean init) {
		boolean was_loading = false;
		if (taskClass != null) {
			if (loading) {
				listView.stopRefresh();
				listView.stopLoadMore();
			} else {
				if (init) {
					page = 1;
					complete = 0;
				} else {
					page ++;
				}
				// the last page has already been delivered
				if (complete == 1) {
					listView.stopRefresh();
					listView.stopLoadMore();
				} else {
					requestParams.put("page", page);
					ApiClient.getInstance().execute(taskClass, requestParams, responseHandler);
					was_loading = true;
				}
			}
		}
		return was_loading;
	}
	
	protected class OfferAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterItem item = null;
			// A new row view is made only when there is none to recycle, and its holder is stored
			// in the tag for reuse. If instantiation fails, the error is printed and null is
			// returned for that row.
			if (convertView == null) {
				try {
					item = itemViewClass.newInstance();
					convertView = item.createView(getContext());
					convertView.setTag(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				item = (AdapterItem) convertView.getTag();
			}
			
			if (item != null) {
				item.bind(getContext(), items.get(position));
			}

			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	public static abstract class ItemClickCallback {
		public abstract void onItemClick(Object item, int pos, View view);
	}
	
	ApiCallback responseHandler = new OfferLoadCallback(this);
	
}
