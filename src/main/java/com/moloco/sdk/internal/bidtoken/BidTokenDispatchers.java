/*
 * Holds one dispatcher, read once from the shared Dispatchers instance's IO getter when the class
 * loads. The getter returns that same object on every call rather than asking Dispatchers again.
 */
package com.moloco.sdk.internal.bidtoken;

import com.moloco.sdk.internal.scheduling.Dispatchers;

import org.jetbrains.annotations.NotNull;

import z7.j_2;

public final class BidTokenDispatchers {

   @NotNull
   public static final j_2 ioDispatcher = Dispatchers.getInstance().getIo();

   public static final j_2 getIoDispatcher() {
      return ioDispatcher;
   }
}
