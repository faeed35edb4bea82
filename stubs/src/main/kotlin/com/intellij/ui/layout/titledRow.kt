// Stand-in for the host: titledRow, a row that starts a titled group of the form.
package com.intellij.ui.layout

fun RowBuilder.titledRow(title: String = "", init: Row.() -> Unit = {}): Row = row(title, init)
