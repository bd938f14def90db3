/*
 * Converts between the domain AnalyticsDataModel and the Room AnalyticsEntity, and builds new
 * entities from individual field values.
 */
package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.sdk.analytics.AnalyticsDataModel
import java.util.Date

internal object MappersDb {

    /**
     * Builds an entity without passing id, so the id comes from AnalyticsEntity's own default.
     */
    @JvmStatic
    fun creteAnalyticsDataModel(waterfall: String, eventType: String, sum: Double, date: Date,
                            sendStatus: Int, oid: Int,
                            count: Int, network: String, appVer: String, revenue: String): AnalyticsEntity {
        return AnalyticsEntity(
            count = count,
            sum = sum,
            date = date,
            oid = oid,
            network = network,
            waterfall = waterfall,
            type = eventType,
            sendStatus = sendStatus,
            appVer =  appVer,
            revenue = revenue
        )
    }
    /**
     * Copies every field, including id, from the domain model.
     */
    @JvmStatic
    fun domainToEntity(model: AnalyticsDataModel): AnalyticsEntity{
        return AnalyticsEntity(
            id = model.id,
            count = model.count,
            sum = model.sum,
            date = model.date,
            oid = model.oid,
            network = model.network,
            waterfall = model.waterfall,
            type = model.type,
            sendStatus = model.sendStatus,
            appVer = model.appVer,
            revenue = model.revenue
        )
    }

    @JvmStatic
    fun entityToDomain(model: AnalyticsEntity): AnalyticsDataModel{
        // Arguments are positional, so their order must match the AnalyticsDataModel constructor's
        // parameter order.
        return AnalyticsDataModel(
            model.id,
            model.count,
            model.sum,
            model.date,
            model.id,
            model.network,
            model.oid,
            model.waterfall,
            model.type,
            model.sendStatus,
            model.appVer,
            model.revenue
        )
    }
}
