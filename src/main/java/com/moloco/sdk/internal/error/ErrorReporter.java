/*
 * Contract for reporting an error message with metadata, plus a static helper that fills in a
 * fresh ErrorMetadata when a caller leaves it out.
 */
package com.moloco.sdk.internal.error;

import org.jetbrains.annotations.NotNull;

public interface ErrorReporter {

   final class ErrorReporterDefaults {
      /**
       * A non-null marker always throws. Otherwise, for example, a mask of 3 passes a new
       * ErrorMetadata, while a mask of 1 keeps the caller's errorMetadata.
       */
      public static void reportError(ErrorReporter reporter, String error, ErrorMetadata errorMetadata, int defaultsMask, Object superCallMarker) {
         if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportError");
         }
         // Bit 2 of the mask means errorMetadata was omitted and takes its default
         reporter.reportError(error, (defaultsMask & 2) != 0 ? new ErrorMetadata() : errorMetadata);
      }
   }

   void reportError(@NotNull String str, @NotNull ErrorMetadata errorMetadata);
}
