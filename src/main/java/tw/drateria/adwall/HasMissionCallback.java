/*
 * Adapts an API callback to HasMissionListener: failure reports 0, success reports 1, and nothing
 * is reported when the listener is null.
 */
package tw.drateria.adwall;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;

final class HasMissionCallback extends ApiCallback {
  final OLOfferWall.HasMissionListener listener;
  
  HasMissionCallback(OLOfferWall.HasMissionListener listener) {
	  this.listener = listener;
  }
  
  @Override
  public void onFailure(ApiResponse response) {
	  if (listener != null) {
		  listener.onResult(0);  
	  }
  }
  
  @Override
  public void onSuccess(ApiResponse response) {
	  if (listener != null) {
		  listener.onResult(1);  
	  }
  }
}
