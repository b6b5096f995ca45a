// Stand-in for Google App Indexing's Action: a user action (type, name, web and app URLs) on a page of the app.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	private final String type;
	private final String name;
	private final Uri webUrl;
	private final Uri appUri;

	private Action(String type, String name, Uri webUrl, Uri appUri) {
		this.type = type;
		this.name = name;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action(type, name, webUrl, appUri);
	}

	@Override
	public String toString() {
		return "Action{type=" + type + ", name=" + name + ", webUrl=" + webUrl + ", appUri=" + appUri + "}";
	}
}
