/*
 * Immutable data class of click-treatment settings. equals and hashCode come from all nine
 * constructor values, while toString is written by hand with an FAdsClickTreatmentModel prefix in
 * place of the class name.
 */
package app.banner

import androidx.annotation.VisibleForTesting

@VisibleForTesting
data class ClickTreatmentModel(
    val isOn: Boolean,
    val adUnit: String?,
    val ctrPercentage: Double,
    val quickReturnClickPercentage: Double,
    val cntImpressions: Long,
    val timeQuickReturn: Long,
    val applyAfterDays: Long,
    val maxDaysCheck: Long,
    val maxDaysAfterApply: Long
) {
    override fun toString(): String {
        return "FAdsClickTreatmentModel(isOn=$isOn, adUnit=$adUnit, ctrPercentage=$ctrPercentage, quickReturnClickPercentage=$quickReturnClickPercentage, cntImpressions=$cntImpressions, timeQuickReturn=$timeQuickReturn, applyAfterDays=$applyAfterDays, maxDaysCheck=$maxDaysCheck, maxDaysAfterApply=$maxDaysAfterApply)"
    }
}
