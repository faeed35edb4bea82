// Stand-in for the host: addIfNotNull, adds an element unless it is null.
package com.intellij.util.containers

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
