// Stand-in for the host: ContributedTypeBase, a kind of configuration that a plug-in contributes, with its serializer.
package com.intellij.execution.target

import com.intellij.openapi.components.PersistentStateComponent
import javax.swing.Icon

abstract class ContributedTypeBase<C : Any>(val id: String) {
  abstract val displayName: String

  abstract val icon: Icon

  abstract fun createDefaultConfig(): C

  /** The object that saves and loads the state of the given configuration. */
  abstract fun createSerializer(config: C): PersistentStateComponent<*>

  open fun duplicateConfig(config: C): C = duplicatePersistentComponent(this, config)

  companion object {
    /** A new default configuration loaded with the state saved from the given one. */
    @JvmStatic
    fun <C : Any> duplicatePersistentComponent(type: ContributedTypeBase<C>, config: C): C {
      val copy = type.createDefaultConfig()
      @Suppress("UNCHECKED_CAST")
      val source = type.createSerializer(config) as PersistentStateComponent<Any>
      @Suppress("UNCHECKED_CAST")
      val target = type.createSerializer(copy) as PersistentStateComponent<Any>
      source.state?.let { target.loadState(it) }
      return copy
    }
  }
}
