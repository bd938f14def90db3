/*
 * Mutable holder for an optional AbTestParams target and a boolean flag that starts false; clear
 * resets only the target and leaves the flag unchanged.
 */
package ad.core;

public class ValueHolder {
    private AbTestParams target;
    private boolean flag = false;

    public ValueHolder() {
    }

    public void clear() {
        this.target = null;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTarget(AbTestParams target) {
        this.target = target;
    }

    public AbTestParams getTarget() {
        return this.target;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
