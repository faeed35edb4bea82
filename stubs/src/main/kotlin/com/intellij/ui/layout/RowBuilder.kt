// Stand-in for the host: RowBuilder, adds rows to a form.
package com.intellij.ui.layout

interface RowBuilder {
  fun row(label: String? = null, init: Row.() -> Unit): Row
}
