// Stand-in for the host: CellBuilder, a component placed in a form row, with chainable options.
package com.intellij.ui.layout

import javax.swing.JComponent

class CellBuilder<out T : JComponent>(val component: T) {
  fun enabled(isEnabled: Boolean): CellBuilder<T> {
    component.isEnabled = isEnabled
    return this
  }
}
