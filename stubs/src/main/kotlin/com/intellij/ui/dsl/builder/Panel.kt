// Stand-in for the host: Panel, Row and Cell of the Kotlin UI DSL, here laying rows out one under another in a JPanel.
package com.intellij.ui.dsl.builder

import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** A component placed in a row. */
class Cell<T : JComponent>(val component: T)

/** One line of a panel. */
class Row internal constructor(label: String?) {
  internal val component = JPanel(FlowLayout(FlowLayout.LEFT))

  init {
    if (label != null) component.add(JLabel(label))
  }

  fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    return Cell(component)
  }
}

/** Rows of components, top to bottom. */
class Panel {
  val component = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(label)
    row.init()
    component.add(row.component)
    return row
  }
}
