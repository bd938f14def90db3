/*
 * Extension accessors that reportBlockedAd reads for block_reason and report_reason.
 */
package ads.core

fun AppSolmevelData.getReportReason(): String {
    throw NullPointerException()
}

fun AppSolmevelData.getBlockReason(): String {
    throw NullPointerException()
}
