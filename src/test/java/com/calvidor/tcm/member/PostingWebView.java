/*
 * Robolectric shadow for WebView that treats postUrl as a load and keeps the posted body for tests
 * to read.
 */
package com.calvidor.tcm.member;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** Robolectric's WebView with postUrl: the URL becomes the last loaded one, and the form is kept. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	String form;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		loadUrl(url);
		// The body is decoded as UTF-8, and each later post replaces the previous form.
		form = new String(postData, StandardCharsets.UTF_8);
	}
}
