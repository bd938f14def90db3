/*
 * HashMap from placement id to int, holding either an interstitial chance or a banner position.
 */
package ads;

import java.util.HashMap;

public class PlacementMap extends HashMap<String, Integer> {
  private static final long serialVersionUID = -3146777671352007913L;
}
