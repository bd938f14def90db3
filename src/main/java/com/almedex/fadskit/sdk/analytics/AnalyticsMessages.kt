/*
 * Holds log text templates for analytics storage, record selection, sending and waterfall timing.
 * Each constant keeps its template in text; most contain %s slots filled in order by the caller,
 * and several end in a newline.
 */
package com.almedex.fadskit.sdk.analytics

enum class AnalyticsMessages(val text: String) {
    ANALYTICS_UPDATED_RECORD_IN_DB("ANALYTICS_UPDATED_RECORD_IN_DB %s %s \n"),
    ANALYTICS_UPDATED_STATUS_FOR_BLOCKED("ANALYTICS_UPDATED_STATUS_FOR_BLOCKED size of models: %s\n"),
    ANALYTICS_SAVE_RECORD_IN_DB_ERROR("ANALYTICS_SAVE_RECORD_IN_DB_ERROR %s"),
    /**
     * The text reads ..._FOR_SENT, longer than the constant name, so log searches must use the
     * text.
     */
    ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS("ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS_FOR_SENT %s\n"),
    ANALYTICS_INSERT_RECORD_IN_DB("ANALYTICS_INSERT_RECORD_IN_DB %s"),
    /**
     * Here too the text adds _FREE_SPACE beyond the constant name.
     */
    ANALYTICS_INSERT_RECORD_ERROR("ANALYTICS_INSERT_RECORD_IN_DB_ERROR_FREE_SPACE %s"),
    ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB(
        "ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB statLimitCount: %s size: %s \n"
    ),
    /**
     * This template has seven %s slots, so a caller must supply seven values in the template's
     * order.
     */
    ANALYTICS_UPDATE_FIELDS_DB("ANALYTICS update Fields Sum And Count %s %s %s %s oid: %s %s %s \n"),
    /**
     * These three have no slot and end in a space or colon, so they work as prefixes joined to a
     * value rather than as formats.
     */
    ANALYTICS_FIELDS_SUM("sum: "),
    ANALYTICS_FIELDS_SUM_RESULT("ANALYTICS_FIELDS_SUM_RESULT type: %s, sum_result: %s, model: %s \n"),
    ANALYTICS_FIELDS_EVENT_TYPE("ANALYTICS event type: "),
    ANALYTICS_IS_NEED_SENT("ANALYTICS Is need sent to a server "),
    ANALYTICS_DATE_TO_SAVE_DB("ANALYTICS_DATE_TO_SAVE_DB %s"),
    ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS("ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS status 2: %s \n"),
    ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT("ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT status 2: %s \n"),
    ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS("ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS size: %s \n"),
    ANALYTICS_TIME_WITH_DELTA("ANALYTICS_TIME_WITH_DELTA date: %s \n"),
    ANALYTICS_TIME_FROM_SERVER("ANALYTICS_TIME_FROM_SERVER date: %s"),
    ANALYTICS_TIME_WITH_DELTA_IN_SECONDS("ANALYTICS_TIME_WITH_DELTA_IN_SECONDS seconds: %s \n"),
    ANALYTICS_TIME_WF_FAILED("ANALYTICS_TIME_WF_FAILED seconds: %s"),
    ANALYTICS_TIME_WF_CACHED("ANALYTICS_TIME_WF_CACHED seconds: %s"),
    ANALYTICS_TIME_WF_START("ANALYTICS_TIME_WF_START seconds: %s"),
    ANALYTICS_TIME_WF_FAILED_MINUS_START("ANALYTICS_TIME_WF_FAILED_MINUS_START seconds: %s \n"),
    ANALYTICS_TIME_WF_CACHED_MINUS_START("ANALYTICS_TIME_WF_CACHED_MINUS_START seconds: %s \n")
}
