/*
 * Provides sixteen fixed label strings, each computed once by a lazy delegate and read through a
 * public getter. It also provides partnerNames, a list that gathers all sixteen labels. Building
 * that list reads every public getter, so the first read of partnerNames initializes every label.
 * Several getters may return equal text, so the list can hold duplicates.
 */
package fads.tcf.consent

import java.util.ArrayList

/**
 * These lazy delegates use Kotlin's default synchronized mode, so each value is computed at most
 * once, even when several threads read it first.
 */
private val partnersLabel by lazy { partnersText() }
private val detailsCheckLabel by lazy { detailsCheckText() }
private val viewDetailsLabel by lazy { viewDetailsText() }
private val moreInfoLabel by lazy { loadMoreText() }
private val learnMoreLabel by lazy { learnMoreText() }
private val partnersFrLabel by lazy { partnersFrText() }
private val partnerTitleLabel by lazy { partnerTitleText() }
private val mitraLabel by lazy { mitraText() }
private val partnerLowerLabel by lazy { partnerLowerText() }
private val partnerPlLabel by lazy { partnerPlText() }
private val partnerPtLabel by lazy { partnerPtText() }
private val partnerRuLabel by lazy { partnerRuText() }
private val partnerEsLabel by lazy { partnerEsText() }
private val partnerEnLabel by lazy { partnerEnText() }
private val partnerTrLabel by lazy { partnerTrText() }
private val partnerViLabel by lazy { partnerViText() }
private val partnerNamesList by lazy { buildPartnerList() }

val partnerVi: String
    get() = partnerViLabel

val mitra: String
    get() = mitraLabel

val partnerLower: String
    get() = partnerLowerLabel

val learnMore: String
    get() = learnMoreLabel

val moreInfo: String
    get() = moreInfoLabel

val partners: String
    get() = partnersLabel

val socios: String
    get() = partnerEsLabel

/**
 * Each entry reads its public getter, and the entries follow the order they are listed here.
 * Because the list is lazy, it is built once, and its ArrayList stays mutable after that.
 */
private fun buildPartnerList(): ArrayList<String> = arrayListOf(
    partners, detailsCheck, viewDetails, moreInfo, learnMore, partnersFr, partnerTitle,
    mitra, partnerLower, partnerPl, partnerPt, partnerRu, socios, partnerEn, partnerTr, partnerVi
)

val partnerEn: String
    get() = partnerEnLabel

val partnerPl: String
    get() = partnerPlLabel

val partnersFr: String
    get() = partnersFrLabel

val partnerTitle: String
    get() = partnerTitleLabel

val partnerPt: String
    get() = partnerPtLabel

private fun loadMoreText(): String {
    return "\u300c\u4e86\u89e3\u66f4\u591a\u300d".trim()
}

val detailsCheck: String
    get() = detailsCheckLabel

val partnerTr: String
    get() = partnerTrLabel

/**
 * Returns the same ArrayList instance on every read, so any change a caller makes to it is seen by
 * all later readers.
 */
val partnerNames: ArrayList<String>
    get() = partnerNamesList

val partnerRu: String
    get() = partnerRuLabel

val viewDetails: String
    get() = viewDetailsLabel

/**
 * Each text function from here to the end of the file is called only by its matching lazy delegate
 * near the top.
 */
private fun partnersText() = "partners"

private fun learnMoreText() = "\u4e86\u89e3\u66f4\u591a"

private fun partnersFrText() = "partenaires"

private fun partnerTitleText() = "Partner"

private fun mitraText() = "mitra"

private fun partnerLowerText() = "partner"

private fun detailsCheckText() = "\u300c\u8a73\u7d30\u3092\u78ba\u8a8d\u300d"

private fun viewDetailsText() = "\uc790\uc138\ud788 \ubcf4\uae30"

private fun partnerPlText() = "partnerzy"

private fun partnerPtText() = "parceiros"

private fun partnerRuText() = "\u043f\u0430\u0440\u0442\u043d\u0435\u0440\u044b"

private fun partnerEsText() = "socios"

/**
 * Returns the same text as partnerLowerText, so partnerNames contains "partner" twice.
 */
private fun partnerEnText() = "partner"

private fun partnerTrText() = "ortaklar\u0131m\u0131za"

private fun partnerViText() = "\u0111\u1ed1i t\u00e1c"
