// Stand-in for the ad service's request: it only keeps what the app asks for (see README).
package com.google.ads;

import java.util.Set;

public class AdRequest {
	Set<String> keywords;
	boolean testing;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
