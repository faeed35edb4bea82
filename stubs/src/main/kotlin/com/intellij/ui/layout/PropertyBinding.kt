// Stand-in for the host: PropertyBinding, reads and writes the value a form field edits.
package com.intellij.ui.layout

class PropertyBinding<V>(val get: () -> V, val set: (V) -> Unit)
