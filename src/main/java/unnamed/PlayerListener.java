/*
 * A disposable player listener, plus a callback type that receives it.
 */
package unnamed;

import com.badlogic.gdx.utils.Disposable;

public interface PlayerListener extends Disposable {

    public static interface Callback {
        void onEvent(PlayerListener listener);
    }
}
