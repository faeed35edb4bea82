/*
 * Looks up localized lesson strings by key in the messages.GoLessonsBundle resource bundle and
 * fills in the given parameters through DynamicBundle.
 */
package com.selradex.training

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.GoLessonsBundle"

internal object GoLessonsBundle : DynamicBundle(BUNDLE) {

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
