/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt here: a plain empty View that the
 * list layout inflates. Its settings take the publisher and adspace ids, and asyncLoadNewBanner()
 * loads nothing.
 */
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {
	private final AdSettings adSettings = new AdSettings();

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	/**
	 * The SDK version requests an ad in the background and shows it in this view; here no request
	 * is made.
	 */
	public void asyncLoadNewBanner() {
	}

	public static class AdSettings {
		public void setPublisherId(long publisherId) {
		}

		public void setAdspaceId(long adspaceId) {
		}
	}
}
