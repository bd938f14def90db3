/*
 * Contract that encodes a UserAdInteraction event plus an int flags value into a String. A static
 * helper supplies a default when flags is left out.
 */
package com.moloco.sdk.internal.services.proto;

import com.moloco.sdk.EventsProto;

import org.jetbrains.annotations.NotNull;

public interface UserAdInteractionEncoder {
    @NotNull
    String encodeUserAdInteractionExt(@NotNull EventsProto.UserAdInteraction event, int flags);

    final class UserAdInteractionEncoderDefaults {
        /**
         * A non-null marker always throws. Otherwise a mask of 2 or 3 replaces flags with 10,
         * while a mask of 0 or 1 passes the caller's flags through.
         */
        public static String encodeUserAdInteractionExt(UserAdInteractionEncoder encoder, EventsProto.UserAdInteraction event, int flags, int defaultsMask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeUserAdInteractionExt");
            }
            // Bit 2 of the mask means flags was omitted and defaults to 10
            return encoder.encodeUserAdInteractionExt(event, (defaultsMask & 2) != 0 ? 10 : flags);
        }
    }
}
