package app.billing;

/**
 * Play Billing response codes by name, for the billing logs. Codes the table does not hold map to
 * UNKNOWN.
 */
public enum BillingResponse {
    SERVICE_TIMEOUT(-3),
    FEATURE_NOT_SUPPORTED(-2),
    SERVICE_DISCONNECTED(-1),
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    NETWORK_ERROR(12),
    UNKNOWN(Integer.MIN_VALUE);

    private final int code;

    BillingResponse(int code) {
        this.code = code;
    }

    public static BillingResponse fromCode(int code) {
        for (BillingResponse response : values()) {
            if (response.code == code) return response;
        }
        return UNKNOWN;
    }
}
