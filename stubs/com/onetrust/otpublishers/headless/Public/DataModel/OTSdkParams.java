// Stand-in for OneTrust's headless CMP SDK (OTSdkParams): called members only; the start options
// (country and region codes).
package com.onetrust.otpublishers.headless.Public.DataModel;

public final class OTSdkParams {
	final String countryCode;
	final String regionCode;

	private OTSdkParams(String countryCode, String regionCode) {
		this.countryCode = countryCode;
		this.regionCode = regionCode;
	}

	public static final class SdkParamsBuilder {
		private String countryCode;
		private String regionCode;

		public static SdkParamsBuilder newInstance() {
			return new SdkParamsBuilder();
		}

		public SdkParamsBuilder setOTCountryCode(String countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public SdkParamsBuilder setOTRegionCode(String regionCode) {
			this.regionCode = regionCode;
			return this;
		}

		public OTSdkParams build() {
			return new OTSdkParams(countryCode, regionCode);
		}
	}
}
