/*
 * Immutable holder for one long value, exposed both as a public final field and through a getter.
 */
package com.moloco.sdk.internal.bidtoken;

public final class BidTokenTtl {
    public final long ttl;

    public BidTokenTtl(long ttl) {
        this.ttl = ttl;
    }

    public final long getTtl() {
        return ttl;
    }
}
