/*
 * Overrides the toast factory's layout hook so that conversation toasts use this app's
 * toast_conversation layout resource.
 */
package jp.dorravel.novel.famille.app.view;

import jp.dorravel.common.app.view.ConversationToastFactory;

import drarilio.dorravel.novel.famille.mycard.R;

public class ConversationToastFactoryImpl extends ConversationToastFactory {
	@Override
	protected int getLayoutId() {
		return R.layout.toast_conversation;
	}
}
