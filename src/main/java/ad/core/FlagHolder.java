/*
 * Holds one mutable boolean, which stays false until setFlag changes it.
 */
package ad.core;

public class FlagHolder {
    private boolean flag = false;

    public void setFlag(boolean f){
        flag = f;
    }

    public boolean getFlag(){
        return flag;
    }
}
