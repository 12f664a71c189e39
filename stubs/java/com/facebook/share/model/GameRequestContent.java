// Stand-in for the Facebook SDK's game request content: the message and the recipients, a
// comma-separated list of ids.
package com.facebook.share.model;

public final class GameRequestContent {
	private String message;
	private String to;

	public String getMessage() {
		return message;
	}

	public String getTo() {
		return to;
	}

	public static final class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public Builder setTo(String to) {
			content.to = to;
			return this;
		}

		public GameRequestContent build() {
			return content;
		}
	}
}
