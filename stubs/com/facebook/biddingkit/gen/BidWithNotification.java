// Stand-in for Facebook Bidding Kit's BidWithNotification (a bid that can be told it won or
// lost): plain, called members only (FadsKit's BiddingDataModel holds one).
package com.facebook.biddingkit.gen;

public interface BidWithNotification {
	void notifyLoss();
}
