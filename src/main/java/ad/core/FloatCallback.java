/*
 * Single-method listener that receives a new float value, named zDeg, each time it changes.
 */
package ad.core;

public interface FloatCallback {

    void onValueChanged(float zDeg);
}
