/*
 * Shows one offer wall offer, picked by the offerId intent extra, through an OfferHelper that
 * holds the offer's state. onCreate binds the views and hides the content. It then registers
 * listeners that turn helper events into UI: countdown text, download progress, button state,
 * message dialogs and a loading dialog. Finally it requests the offer. On success initView fills
 * the views and wires the button to offerHelper.trigger(); on failure the content stays hidden.
 * The activity's resume and destroy are forwarded to the helper.
 */
package jp.dorravel.novel.famille.offerwalldemocustom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import drarilio.dorravel.novel.famille.mycard.R;

import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.custom.OfferHelper;

public class CustomOfferDetailActivity extends Activity {
	private TextView titleView;
	private TextView nameView;
	private TextView captionView;
	private ImageView iconView;
	private TextView explainView;
	private TextView rewardView;
	private Button obtainBtn;
	private TextView offerReserveTime;
	private ProgressBar progressBar;
	private OfferHelper offerHelper;
	private AlertDialog alertDialog;
	private ProgressDialog loadingDialog;
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_offer_detail_activity);
		// The title id comes from the framework library's R class, while every other id here comes
		// from this app's R.
		titleView = (TextView) this.findViewById(jp.dorravel.framework.maidengine.R.id.title);
		nameView = (TextView) this.findViewById(R.id.name);
		captionView = (TextView) this.findViewById(R.id.caption);
		iconView = (ImageView) this.findViewById(R.id.imageView);
		obtainBtn = (Button) this.findViewById(R.id.obtain_offer);
		offerReserveTime = (TextView) this.findViewById(R.id.offer_reserve_time);
		explainView = (TextView) this.findViewById(R.id.offer_explain);
		rewardView = (TextView)this.findViewById(R.id.reward);
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		// Helper progress is shown against a max of 100, and the bar stays hidden until the first
		// onProgress call.
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		alertDialog = new AlertDialog.Builder(this).create();
		
		scrollView = (ScrollView)this.findViewById(R.id.scrollView);
		// Content stays hidden until initView finds a loaded offer.
		scrollView.setVisibility(View.GONE);
		
		
		this.offerHelper = new OfferHelper(this);
		offerHelper.setOfferReserveCountDownListener(new OfferHelper.OfferReserveCountDownListener() {
			@Override
			public void onChange(int timeStamp, String formatTime) {
				offerReserveTime.setText("任務保留時間："+formatTime);
			}
		});
		offerHelper.setOfferProgressListener(new OfferHelper.ProgressListener() {
			@Override
			public void onProgress(int progress) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
		});
		offerHelper.setOfferStatusChangeLisener(new OfferHelper.OfferStatusChangeListener() {
			@Override
			public void onChange(Offer offer) {
				obtainBtn.setText(offer.getStatusText());
				// Only statuses 1 and 3 enable the button; every other status disables it.
				if(offer.getStatus() == 1 || offer.getStatus() == 3){
					obtainBtn.setEnabled(true);
				}else{
					obtainBtn.setEnabled(false);
				}
				
			}
		});
		offerHelper.setMessageListener(new OfferHelper.MessageListener() {
			
			@Override
			public void onMessage(OfferHelper helper, int message,
					final OfferHelper.MessageEvent event) {
				// A single dialog is reused: each message replaces its text and its positive
				// button, and a click on that button runs the event's action.
				alertDialog.setMessage(helper.getMessage(message));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, event.buttonText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						event.onEvent();
					}
				});
				alertDialog.show();
			}
		});
		offerHelper.setLoadingListener(new OfferHelper.LoadingListener() {
			
			@Override
			public void onLoading() {
				loadingDialog.show();
			}

			@Override
			public void onFinish() {
				// hide keeps the dialog for reuse on the next load; onDestroy dismisses it for
				// good.
				loadingDialog.hide();
			}
		});
		
		loadOffer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		offerHelper.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		alertDialog.dismiss();
		offerHelper.onDestroy();
	}
	
	/**
	 * 取得任務
	 */
	private void loadOffer() {
		
		// Without the extra, offerId defaults to 0, and that id is still requested.
		final int offerId = getIntent().getIntExtra("offerId", 0);
		offerHelper.requestOffer(offerId, new OfferHelper.OfferReceiver() {
			@Override
			public void onSuccess(Offer offer) {
				initView();
			}
			// Failure changes nothing on screen, so the content stays hidden and no error is
			// shown.
			@Override
			public void onFailure(String error) {
				
			}
		});
	}
	
	private void initView(){
		// The offer is read back from the helper rather than from the callback's argument. If it
		// is null, the screen stays hidden and the button gets no click handler.
		final Offer offer = offerHelper.getOffer();
		if(offer!=null){
			scrollView.setVisibility(View.VISIBLE);
			titleView.setText(offer.getName());
			nameView.setText(offer.getName());
			captionView.setText(offer.getCaption());
			explainView.setText(offer.getExplain());			
			rewardView.setText(offer.getRewardsText());
			ImageLoaderProxy.imageLoader().displayImage(offer.getIcon(), iconView,ImageOptions.build());
			obtainBtn.setText(offer.getStatusText());
			obtainBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					offerHelper.trigger();
				}
			});
		}
	}
	
}
