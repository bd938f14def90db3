/*
 * Flags grids whose items cannot be laid out consistently; every other kind of Div passes. The
 * Grid visit replays item placement and counts how many rows each column stays blocked. It rejects
 * spans that overflow or overlap, an uneven final row, and wrap-content grids whose items all
 * match the parent.
 */
package com.yandex.div.core.view2

import com.yandex.div.core.dagger.DivScope
import com.yandex.div.internal.Assert
import com.yandex.div.internal.core.DivVisitor
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.Div
import com.yandex.div2.DivSize

import javax.inject.Inject
import kotlin.math.max

@DivScope
internal open class DivValidator @Inject constructor() : DivVisitor<Boolean>() {

    fun validate(div: Div, resolver: ExpressionResolver) = visit(div, resolver)

    override fun defaultVisit(data: Div, resolver: ExpressionResolver): Boolean = true

    override fun visit(data: Div.Grid, resolver: ExpressionResolver): Boolean {
        val columnCount = data.value.columnCount.evaluate(resolver).toIntSafely()
        if (columnCount < 0) {
            return false
        }
        // Remaining row span still occupying each column
        val occupied = IntArray(columnCount)

        var widthMatchParentCount = 0
        var heightMatchParentCount = 0
        data.value.items.forEach { item ->
            val distance = occupied.minOrNull() ?: 0
            val position = occupied.indexOf(distance)
            for (i in occupied.indices) {
                occupied[i] = max(0, occupied[i] - distance)
            }

            val columnSpan = item.value().columnSpan?.evaluate(resolver)?.toIntSafely() ?: 1
            val rowSpan = item.value().rowSpan?.evaluate(resolver)?.toIntSafely() ?: 1

            // With columnCount 0 the array is empty and indexOf gives -1, so any item fails here.
            if (position < 0 || position + columnSpan > columnCount) {
                return false
            }

            for (offset in position until position + columnSpan) {
                if (occupied[offset] > 0) {
                    return false
                }
                occupied[offset] = rowSpan
            }

            if (item.value().width is DivSize.MatchParent) {
                widthMatchParentCount++
            }
            if (item.value().height is DivSize.MatchParent) {
                heightMatchParentCount++
            }
        }

        if (data.value.width is DivSize.WrapContent && widthMatchParentCount == data.value.items.size) {
            return false
        }
        if (data.value.height is DivSize.WrapContent && heightMatchParentCount == data.value.items.size) {
            return false
        }
        // Every column must finish with the same remaining span, so the last row closes evenly;
        // for example, [1, 0] fails.
        if (occupied.any { it != occupied.first() }) {
            return false
        }

        return true
    }
}

// Converts to Int, clamping values outside the Int range and reporting them
private fun Long.toIntSafely(): Int {
    // The arithmetic shift keeps bits 31 to 63, and the value fits in an Int only when they are
    // all zeros or all ones. For 2147483648, high is 1, so the result clamps to Int.MAX_VALUE.
    val high = this shr 31
    return if (high == 0L || high == -1L) {
        toInt()
    } else {
        if (Assert.isEnabled()) {
            Assert.fail("Unable convert '$this' to Int")
        }
        if (this > 0L) Int.MAX_VALUE else Int.MIN_VALUE
    }
}
