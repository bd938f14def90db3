// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain price floors.
package io.bidmachine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PriceFloorParams {
    private final Map<String, Double> floors = new LinkedHashMap<>();
    public PriceFloorParams addPriceFloor(double price) { floors.put(UUID.randomUUID().toString(), price); return this; }
    public PriceFloorParams addPriceFloor(String id, double price) { floors.put(id, price); return this; }
    public Map<String, Double> getPriceFloors() { return floors; }
}
