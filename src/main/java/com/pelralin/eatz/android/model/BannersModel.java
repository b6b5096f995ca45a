/*
 * Carries one banner as plain accessors: its image path, a text flag for whether it is external, a
 * link and, optionally, the image bytes.
 */
package com.pelralin.eatz.android.model;

public class BannersModel {

	private String bannerImagePath;
	private String bannerIsExternal;
	private String bannerLink;
	
	private byte[] bannerImageByteArray;

	public String getBannerImagePath() {
		return bannerImagePath;
	}

	public void setBannerImagePath(String bannerImagePath) {
		this.bannerImagePath = bannerImagePath;
	}

	public String getBannerIsExternal() {
		return bannerIsExternal;
	}

	public void setBannerIsExternal(String bannerIsExternal) {
		this.bannerIsExternal = bannerIsExternal;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	public void setBannerLink(String bannerLink) {
		this.bannerLink = bannerLink;
	}

	public byte[] getBannerImageByteArray() {
		return bannerImageByteArray;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through
	 * getBannerImageByteArray.
	 */
	public void setBannerImageByteArray(byte[] bannerImageByteArray) {
		this.bannerImageByteArray = bannerImageByteArray;
	}
	
	
	
}
