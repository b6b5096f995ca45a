/*
 * Four public strings describing one notification: time, id, message and image.
 */
package com.pelralin.eatz.android.classes;

public class NotificationModel {
	
	public String notificationTime;
	
	public String notificationId;
	
	public String notificationMsg;
	
	public String notificationImg;

}
