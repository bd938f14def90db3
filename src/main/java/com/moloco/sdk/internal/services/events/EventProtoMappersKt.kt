package com.moloco.sdk.internal.services.events

import com.moloco.sdk.EventsProto.ControlsProto.ControlType
import com.moloco.sdk.EventsProto.PositionProto
import com.moloco.sdk.EventsProto.SizeProto
import com.moloco.sdk.internal.services.ViewportSizeDp
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.ButtonInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.PointDp
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.SizeDp

/**
 * Maps [ButtonInfo.ButtonKind] to the corresponding [ControlType] protobuf enum value.
 */
internal fun ButtonInfo.ButtonKind.toProtoControlType(): ControlType {
    // No else branch, so adding a ButtonKind constant fails compilation until it is mapped here.
    return when (this) {
        ButtonInfo.ButtonKind.NONE -> ControlType.NONE
        ButtonInfo.ButtonKind.CLOSE -> ControlType.CLOSE
        ButtonInfo.ButtonKind.SKIP -> ControlType.SKIP
        // The enum names differ in word order: SKIP_DEC maps to DEC_SKIP, not a same-named
        // constant.
        ButtonInfo.ButtonKind.SKIP_DEC -> ControlType.DEC_SKIP
        ButtonInfo.ButtonKind.MUTE -> ControlType.MUTE
        ButtonInfo.ButtonKind.UNMUTE -> ControlType.UNMUTE
        ButtonInfo.ButtonKind.CTA -> ControlType.CTA
        ButtonInfo.ButtonKind.REPLAY -> ControlType.REPLAY
        ButtonInfo.ButtonKind.AD_BADGE -> ControlType.AD_BADGE
    }
}

/**
 * Converts a [ViewportSizeDp] instance to a protobuf [SizeProto] message.
 *
 * @receiver The viewport size in density-independent pixels.
 * @return The corresponding [SizeProto] protobuf object.
 */
internal fun ViewportSizeDp.toProtoSizeDp(): SizeProto {
    // Viewport size shares SizeProto with element size (toProtoSize), so the two differ only by
    // the field they are placed in.
    return SizeProto.newBuilder()
        .setWidthDp(screenWidthDp)
        .setHeightDp(screenHeightDp)
        .build()
}

/**
 * Converts a [PointDp] instance to a protobuf [PositionProto] message.
 *
 * @receiver The point position in density-independent pixels.
 * @return The corresponding [PositionProto] protobuf object containing the top-left x and y coordinates.
 */
internal fun PointDp.toProtoPosition(): PositionProto {
    // Only the top-left corner is sent; the element's extent goes separately through toProtoSize.
    return PositionProto.newBuilder()
        .setTopLeftXDp(topLeftXDp)
        .setTopLeftYDp(topLeftYDp)
        .build()
}

/**
 * Converts a [SizeDp] instance to a protobuf [SizeProto] message.
 *
 * @receiver The size in density-independent pixels.
 * @return The corresponding [SizeProto] protobuf object containing width and height.
 */
internal fun SizeDp.toProtoSize(): SizeProto {
    return SizeProto.newBuilder()
        .setWidthDp(widthDp)
        .setHeightDp(heightDp)
        .build()
}
