/*
 * Serializable bundle of a Facebook user's name, email, id and access token; every field starts as
 * an empty string, not null.
 */
package com.pelralin.eatz.android.facebook;

import java.io.Serializable;

public class detailsDO implements Serializable {

	private static final long serialVersionUID = 1L;
public String username="";
public String useremail="";
public String userid ="";
public String fbAccesstoken ="";
public String userFirstname = "";
public String userLastname = "";
}
