// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. Registration works; a bid request answers through its callback, on the main
// looper, with a response for the slot asked for.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final DTBAdSize size;
    DTBAdResponse(DTBAdSize size) { this.size = size; }
    public List<DTBAdSize> getDTBAds() { return Collections.singletonList(size); }
    public Map<String, List<String>> getRenderingMap() { return Collections.singletonMap("amzn_b", Collections.singletonList(size.getSlotUUID())); }
}
