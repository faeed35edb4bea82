// Stand-in for the host: castSafelyTo, a safe cast usable at the end of a call chain.
package com.intellij.util

inline fun <reified T> Any?.castSafelyTo(): T? = this as? T
