/*
 * Supplies the layout, skip button and surface view resource ids that AssetVideoPlayerActivityBase
 * asks for when it plays a video from assets.
 */
package jp.dorravel.novel.famille.app.activity;

import jp.dorravel.common.app.activity.AssetVideoPlayerActivityBase;

import drarilio.dorravel.novel.famille.mycard.R;

/**
 * Assetsのvideoを再生するクラス.
 *
 */
public class AssetVideoPlayerActivity extends AssetVideoPlayerActivityBase {

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.fragment_asset_video_player;
	}

	@Override
	protected int getSkipButtonId() {
		return R.id.video_btn_skip;
	}

	@Override
	protected int getSurfaceViewId() {
		return R.id.surfaceView;
	}
}
