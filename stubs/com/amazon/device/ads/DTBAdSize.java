// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. Registration works; a bid request answers through its callback, on the main
// looper, with a response for the slot asked for.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width, height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) { this.width = width; this.height = height; this.slotUuid = slotUuid; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getSlotUUID() { return slotUuid; }
    @Override public String toString() { return width + "x" + height + " " + slotUuid; }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUuid) { super(width, height, slotUuid); }
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) { super(0, 0, slotUuid); }
    }
}
