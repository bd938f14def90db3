/*
 * Wraps a string flow so each upstream result, whether a string or a Throwable, reaches the
 * downstream collector through the scheduler helper rather than directly.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Collects the upstream flow and re-emits every value on the given scheduler.
class RenderAdFlowTransform(
  private val flow: Flow<String>,
  private val schedulers: Schedulers
) : (FlowCollector<String>) -> Unit {

  override operator fun invoke(collector: FlowCollector<String>) {
    // Each invocation starts a separate collection of the upstream flow.
    flow.collect(object : FlowCollector<String> {
      override fun emit(value: Either<Throwable, String>) {
        // Throwable values are rescheduled the same way as strings.
        schedulers.runOnScheduler { collector.emit(value) }
      }
    })
  }
}
