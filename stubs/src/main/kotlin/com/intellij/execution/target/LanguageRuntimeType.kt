// Stand-in for the host: LanguageRuntimeType, a kind of language runtime that run targets can hold, with the volumes it needs.
package com.intellij.execution.target

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

abstract class LanguageRuntimeType<C : LanguageRuntimeConfiguration>(id: String) : ContributedTypeBase<C>(id) {
  abstract val configurableDescription: String

  abstract val launchDescription: String

  abstract fun createConfigurable(project: Project,
                                  config: C,
                                  targetEnvironmentType: TargetEnvironmentType<*>,
                                  targetSupplier: Supplier<TargetEnvironmentConfiguration>): Configurable

  /** This type's runtime among those the target holds, if any. */
  abstract fun findLanguageRuntime(target: TargetEnvironmentConfiguration): C?

  /** Finds out the runtime's settings from a target; null when there is nothing to find out. */
  open fun createIntrospector(config: C): Introspector<C>? = null

  /** The kind of a volume, known by its id. */
  class VolumeType(val id: String)

  /** A directory a runtime needs on the target, such as the sources or the built executables. */
  class VolumeDescriptor @JvmOverloads constructor(typeId: String,
                                                   val wizardLabel: String,
                                                   val description: String,
                                                   val browsingTitle: String,
                                                   val defaultPath: String,
                                                   val directoryPrefix: String = "") {
    val type: VolumeType = VolumeType(typeId)
  }

  /** A target that can be asked about itself, for example by running a one-line script. */
  interface Introspectable {
    fun promiseExecuteScript(script: String): CompletableFuture<String?>
  }

  /** Finds out a runtime's settings from a target. */
  interface Introspector<C> {
    fun introspect(subject: Introspectable): CompletableFuture<C>
  }
}
