/*
 * A disposable sound source whose play call returns a long.
 */
package unnamed;

import com.badlogic.gdx.utils.Disposable;

public interface SoundPlayer extends Disposable {
    long play();
}
