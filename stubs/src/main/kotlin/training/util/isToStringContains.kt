// Stand-in for the host: isToStringContains, whether a shown item's text holds a string.
package training.util

fun Any.isToStringContains(string: String): Boolean = toString().contains(string)
