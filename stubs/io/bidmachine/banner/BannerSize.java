// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.banner;

public enum BannerSize { Size_320x50, Size_300x250, Size_728x90 }
