/*
 * Holds one consent snapshot: GDPR and CCPA flags, consent version, country, source and whether it
 * came from defaults. It is mutable, and its setters return the same object so CmpManager can
 * chain them when updating its current state in place. The nested Builder creates fresh snapshots
 * from stored preferences and from server answers. Consent version, source and the default marker
 * can be set only through the constructor or Builder, and the default marker is read only by
 * toString, which the manager uses for logging.
 */
package app.consent2;

public class CmpState {
    private boolean gdprApply;
    private boolean gdprConsented;
    private boolean needShowDialog;
    private boolean ccpaApply;
    private boolean ccpaOptOut;
    private int consentVersion;
    private String country;
    private int source;
    /**
     * Marks a state built from preference fallbacks; it has no getter.
     */
    private boolean isDefault;

    /**
     * Builder.build passes its values positionally, so this parameter order must match it.
     */
    public CmpState(boolean gdprApply, boolean gdprConsented, boolean needShowDialog,
                    boolean ccpaApply, boolean ccpaOptOut, int consentVersion, String country, int source , boolean isDefault) {
        this.gdprApply = gdprApply;
        this.gdprConsented = gdprConsented;
        this.needShowDialog = needShowDialog;
        this.ccpaApply = ccpaApply;
        this.ccpaOptOut = ccpaOptOut;
        this.consentVersion = consentVersion;
        this.country = country;
        this.source = source;
        this.isDefault = isDefault;
    }

    /**
     * Returns this so updates can be chained on the same object.
     */
    public CmpState setCcpaOptOut(boolean ccpaOptOut) {
        this.ccpaOptOut = ccpaOptOut;
        return this;
    }

    public boolean isGdprApply() {
        return gdprApply;
    }

    public CmpState setCountry(String country) {
        this.country = country;
        return this;
    }

    public CmpState setGdprApply(boolean gdprApply) {
        this.gdprApply = gdprApply;
        return this;
    }

    public CmpState setGdprConsented(boolean gdprConsented) {
        this.gdprConsented = gdprConsented;
        return this;
    }

    public int getConsentVersion() {
        return consentVersion;
    }

    public boolean isGdprConsented() {
        return gdprConsented;
    }

    public CmpState setNeedShowDialog(boolean needShowDialog) {
        this.needShowDialog = needShowDialog;
        return this;
    }

    public int getSource() {
        return source;
    }

    public boolean isNeedShowDialog() {
        return needShowDialog;
    }

    public String getCountry() {
        return country;
    }

    public boolean isCcpaApply() {
        return ccpaApply;
    }

    public CmpState setCcpaApply(boolean ccpaApply) {
        this.ccpaApply = ccpaApply;
        return this;
    }

    /**
     * Fields left unset keep Java defaults (false, 0 and a null country); CmpManager's pending
     * state relies on this for needShowDialog and isDefault.
     */
    public static class Builder {
        private boolean gdprApply;
        private boolean gdprConsented;
        private boolean needShowDialog;
        private boolean ccpaApply;
        private boolean ccpaOptOut;
        private int consentVersion;
        private String country;
        private int source;
        private boolean isDefault;


        public Builder setSource(int source) {
            this.source = source;
            return this;
        }
        public Builder setDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /**
         * Each call produces a new CmpState holding copies of the primitive fields, so later
         * builder changes do not affect states already built.
         */
        public CmpState build() {
            return new CmpState(gdprApply, gdprConsented, needShowDialog, ccpaApply, ccpaOptOut, consentVersion, country, source,isDefault);
        }


        public Builder setGdprApply(boolean gdprApply) {
            this.gdprApply = gdprApply;
            return this;
        }

        public Builder setCcpaOptOut(boolean ccpaOptOut) {
            this.ccpaOptOut = ccpaOptOut;
            return this;
        }

        public Builder setGdprConsented(boolean gdprConsented) {
            this.gdprConsented = gdprConsented;
            return this;
        }


        public Builder setCcpaApply(boolean ccpaApply) {
            this.ccpaApply = ccpaApply;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }


        public Builder setNeedShowDialog(boolean needShowDialog) {
            this.needShowDialog = needShowDialog;
            return this;
        }

        public Builder setConsentVersion(int consentVersion) {
            this.consentVersion = consentVersion;
            return this;
        }
    }

    /**
     * Used for log lines; the field labels match the preference key names.
     */
    @Override
    public String toString() {
        return "CMPState{" +
                " isGDPRApply=" + gdprApply +
                ", isGDPRConsented=" + gdprConsented +
                ", isNeedShowDialog=" + needShowDialog +
                ", isCCPAApply=" + ccpaApply +
                ", isCCPAOptOut=" + ccpaOptOut +
                ", currentConsentVersion=" + consentVersion +
                ", counrty='" + country + '\'' +
                ", source=" + source +
                ", isDefault=" + isDefault +
                '}';
    }

    public boolean isCcpaOptOut() {
        return ccpaOptOut;
    }
}
