/*
 * Holds the assets prepared for one native ad render in per-kind maps keyed by asset id, alongside
 * the assets that failed to load with their errors; getters look up one kind by id.
 */
package com.moloco.sdk.internal.publisher.nativead.model

import android.net.Uri
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AssetLoadError

// --- Asset bundle for a render ---
data class PreparedNativeAssets(
    private val data: Map<Int, PreparedNativeAsset.Data>,
    private val images: Map<Int, PreparedNativeAsset.Image>,
    private val titles: Map<Int, PreparedNativeAsset.Title>,
    private val videos: Map<Int, PreparedNativeAsset.Video>,
    val failedAssets: List<Pair<NativeAdRequirements.Asset, AssetLoadError>>,
) {

    // All prepared assets merged by id, built on first access
    val allAssets: Map<Int, PreparedNativeAsset> by lazy {
        // On a shared id the later map wins, so an id in both images and videos maps to the video.
        data + images + titles + videos
    }

    /**
     * Returns null when no data asset has this id.
     */
    fun getDataValue(id: Int): String? = data[id]?.value

    fun getVideo(id: Int): com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd? = videos[id]?.vastAd

    /**
     * Returns null for ids that are not image assets, even if another kind uses them.
     */
    fun getImageUri(id: Int): Uri? = images[id]?.uri

    fun getTitleText(id: Int): String? = titles[id]?.text
}
