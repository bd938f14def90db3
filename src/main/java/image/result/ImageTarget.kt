/*
 * A Coil Target that also exposes its current drawable, used as a crossfade start.
 */
package image.result

import android.graphics.drawable.Drawable
import coil.target.Target

interface ImageTarget : Target {

    val drawable: Drawable?
}
