// Stand-in for the Facebook SDK's Sharer: its result type only.
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
