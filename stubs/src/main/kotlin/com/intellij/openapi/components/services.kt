// Stand-in for the host: the service<T>() lookup of a ComponentManager (application, project, module).
package com.intellij.openapi.components

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")
