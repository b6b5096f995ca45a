/*
 * One reward entry for an order, plus total and earned point counts, as public fields.
 */
package com.pelralin.eatz.android.classes;

public class RewardsModel {
	
	public String orderId;
	public String createdTime;
	public int rewardPoints;
	public int type;
	public int totalRewardPoints;
	public int totalEarnedPoints;

}
