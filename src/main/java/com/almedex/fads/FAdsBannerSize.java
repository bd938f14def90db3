package com.almedex.fads;

import android.app.Activity;

/**
 * Banner size in dp with pixel values computed once from the activity at construction. The pixel
 * values do not follow later density changes.
 */
public class FAdsBannerSize {

    private int bannerWidthDp;
    private int bannerHeightPd;
    private int bannerWidthPx;
    private int bannerHeightPx;


    protected FAdsBannerSize(Activity activity, int widthDp, int bannerHeightPd) {
        this.bannerWidthDp = widthDp;
        this.bannerHeightPd = bannerHeightPd;
        this.bannerWidthPx = FAdsUtils.dpToPx(activity, widthDp);
        this.bannerHeightPx = FAdsUtils.dpToPx(activity, bannerHeightPd);
    }


    /*
    * Get height for the banner in dp format.
    * */

    public int getBannerHeightDp() {
        return bannerHeightPd;
    }

    /*
     * Get height for the banner in px format.
     * */

    public int getBannerHeightPx() {
        return bannerHeightPx;
    }

    /*
     * Get width for the banner in dp format.
     * */

    public int getBannerWidthDp() {
        return bannerWidthDp;
    }

    /*
     * Get width for the banner in px format.
     * */

    public int getBannerWidthPx() {
        return bannerWidthPx;
    }
}
