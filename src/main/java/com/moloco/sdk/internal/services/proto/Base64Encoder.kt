/*
 * Serializes a UserAdInteraction protobuf to bytes and returns them as a Base64 string.
 */
package com.moloco.sdk.internal.services.proto

import android.util.Base64
import com.moloco.sdk.EventsProto

/**
 * UserAdInteractionEncoder that uses Base64 encoding.
 */
internal class Base64Encoder : UserAdInteractionEncoder {
    override fun encodeUserAdInteractionExt(input: EventsProto.UserAdInteraction, flags: Int): String {
        // The flags go straight to android.util.Base64, for example NO_WRAP or URL_SAFE, and are
        // not checked here.
        return Base64.encodeToString(input.toByteArray(), flags)
    }
}
