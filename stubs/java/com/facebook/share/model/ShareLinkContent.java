// Stand-in for the Facebook SDK's link share content: title, description, link, picture and the
// ids of the people tagged.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

/**
 * Unlike the SDK's, build returns the builder's one object rather than a new copy, so later setter
 * calls change content already built.
 */
public final class ShareLinkContent {
	private String contentTitle;
	private String contentDescription;
	private Uri contentUrl;
	private Uri imageUrl;
	private List<String> peopleIds;

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public List<String> getPeopleIds() {
		return peopleIds;
	}

	public static final class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String contentTitle) {
			content.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			content.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			content.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			content.imageUrl = imageUrl;
			return this;
		}

		public Builder setPeopleIds(List<String> peopleIds) {
			content.peopleIds = peopleIds;
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
