/*
 * Given an environment and a progress indicator, looks up the local port for one target port
 * binding and resolves the deferred result with it.
 */
package com.selradex.execution.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.TargetPortBinding
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.value.DeferredLocalTargetValue
import com.intellij.util.Function

private class RequestPortResolver(private val binding: TargetPortBinding,
                                  private val result: DeferredLocalTargetValue<Int?>) : Function<Pair<TargetEnvironment, TargetProgressIndicator>, Unit> {
  override fun `fun`(pair: Pair<TargetEnvironment, TargetProgressIndicator>) {
    val (environment, targetProgressIndicator) = pair
    // A canceled or stopped run returns early and leaves result unresolved.
    if (targetProgressIndicator.isCanceled || targetProgressIndicator.isStopped) {
      return
    }
    // A binding missing from the map yields null, which resolve accepts.
    val localPort = environment.targetPortBindings[binding]
    result.resolve(localPort)
  }
}
