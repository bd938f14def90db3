// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

public class AdjustAdRevenue {
	private final String source;
	private Double revenue;
	private String currency;

	public AdjustAdRevenue(String source) {
		this.source = source;
	}

	public void setRevenue(Double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	@Override
	public String toString() {
		return source + " " + revenue + " " + currency;
	}
}
