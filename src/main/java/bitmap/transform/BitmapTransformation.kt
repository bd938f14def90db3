/*
 * Suspending bitmap transform that may return null, with a string cacheKey.
 */
package bitmap.transform

import android.graphics.Bitmap
import bitmap.task.TaskExecutor

interface BitmapTransformation {
    suspend fun transform(bitmap: Bitmap, taskExecutor: TaskExecutor): Bitmap?
    val cacheKey: String
}
