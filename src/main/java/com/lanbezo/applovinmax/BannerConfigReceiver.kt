/*
 * An implementer receives banner settings through this interface. It exposes the banner ad unit
 * for reading and takes each parsed model through its own setter. Every model setter accepts null.
 * The two lists are CopyOnWriteArrayList, which can be iterated while another thread replaces
 * their contents.
 */
package com.lanbezo.applovinmax

import app.banner.BannerCascadeFloorModel
import app.banner.BannerExtraWfModel
import app.banner.BannerManualDelaysModel
import app.banner.ClickTreatmentModel
import app.banner.DynamicDelaysModel
import app.banner2.BannerTouchRect
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Takes the banner settings that the config mappers and parsers read (FAdsParams).
 */
interface BannerConfigReceiver {
    val adUnitBanner: String
    fun setCascadeFloor(result: BannerCascadeFloorModel?)
    fun setBannerExtras(list: CopyOnWriteArrayList<BannerExtraWfModel?>?)
    fun setManualDelays(manualDelays: BannerManualDelaysModel?)
    fun setDisableAutoRetries(disable: Boolean)
    fun setBannerTouchRects(touchRects: CopyOnWriteArrayList<BannerTouchRect>?)
    fun setClickTreatment(treatment: ClickTreatmentModel?)
    fun setDynamicDelays(dynamicDelays: DynamicDelaysModel?)
}
