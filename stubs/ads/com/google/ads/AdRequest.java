// Stand-in for the ad service's request: no ad is ever fetched, so it keeps nothing (see README).
package com.google.ads;

import java.util.Set;

public class AdRequest {
	/**
	 * Keywords and the testing flag are both dropped here, while the ad service's real request
	 * keeps them for the next ad load.
	 */
	public void setKeywords(Set<String> keywords) {
	}

	public void setTesting(boolean testing) {
	}
}
