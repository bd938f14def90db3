/*
 * Fans each impression out to several reporters. The listener first gets the revenue as a Double,
 * or 0.0 when it is null or not numeric. Then every reporter receives the same revenue string and
 * the same map instance, in constructor order.
 */
package com.lanbezo.admobmediation.reporting

import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import java.util.HashMap

class FAdsReportingComposite(
    vararg param: FAdsUserReporting
) : FAdsReporting {

    private var listener: FAdsAdmobMediationListener? = null
    private val reporters = param

    @Synchronized
    fun setListener(param: FAdsAdmobMediationListener?): FAdsReporting {
        listener = param
        return this
    }

    override fun reportImpression(revenue: String?, impressionData: HashMap<String, String>) {
        listener?.FAdsOnUpdateLTVRevenue(
            revenue?.toDoubleOrNull() ?: 0.0
        )
        reporters.forEach {
            it.reportImpression(revenue, impressionData)
        }
    }
}
