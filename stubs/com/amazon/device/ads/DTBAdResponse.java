// Stand-in for Amazon Publisher Services' DTBAdResponse (a bid response): plain, called members
// only (FadsKit's BiddingDataModel holds one).
package com.amazon.device.ads;

public class DTBAdResponse {
}
