// Stand-in for the host: toBinding, a binding that reads and writes a Kotlin property.
package com.intellij.ui.layout

import kotlin.reflect.KMutableProperty0

fun <T> KMutableProperty0<T>.toBinding(): PropertyBinding<T> = PropertyBinding({ get() }, { set(it) })
