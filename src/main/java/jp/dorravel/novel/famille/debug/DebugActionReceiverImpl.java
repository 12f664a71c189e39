/*
 * Gives the base debug receiver a notifier whose icon and texts come from this app's resources.
 * The anonymous notifier only maps hooks to resources: the launcher icon, the content title, the
 * ticker and two menu labels. getStringMenuTop returns the app debug page label, and
 * getStringMenuDebugPage returns the web debug page label.
 */
package jp.dorravel.novel.famille.debug;

import android.app.Activity;

import jp.dorravel.common.debug.DebugActionNotifier;
import jp.dorravel.common.debug.DebugActionReceiver;

import drarilio.dorravel.novel.famille.mycard.R;

public class DebugActionReceiverImpl extends DebugActionReceiver {
	public DebugActionReceiverImpl(Activity activity, boolean isDebug) {
		// isDebug is passed unchanged to the base constructor.
		super(activity, isDebug);
	}

	@Override
	protected DebugActionNotifier createDebugActionNotifier(Activity activity) {
		// Each call builds a new notifier bound to the given activity.
		return new DebugActionNotifier(activity) {
			@Override
			protected int getIconId() {
				return R.drawable.ic_launcher;
			}

			@Override
			protected String getStringContentTitle() {
				return getContext().getString(R.string.debug_notification_content_title);
			}

			@Override
			protected String getStringTicker() {
				return getContext().getString(R.string.debug_notification_ticker);
			}

			@Override
			protected String getStringMenuTop() {
				return getContext().getString(R.string.debug_notification_action_app_debug_page);
			}

			@Override
			protected String getStringMenuDebugPage() {
				return getContext().getString(R.string.debug_notification_action_web_debug_page);
			}
		};
	}
}
