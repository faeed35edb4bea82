// Stand-in for the host: Row of the form DSL; each text field writes what is typed back to its binding.
package com.intellij.ui.layout

import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

class Row(label: String?) {
  val component = JPanel(FlowLayout(FlowLayout.LEFT))

  init {
    if (!label.isNullOrEmpty()) component.add(JLabel(label))
  }

  /** A path field; choosing with a dialog needs a screen, so the path is typed. */
  fun browsableTextField(title: String, binding: PropertyBinding<String>): CellBuilder<JTextField> = addTextField(binding)

  fun textField(property: KMutableProperty0<String>): CellBuilder<JTextField> = addTextField(property.toBinding())

  private fun addTextField(binding: PropertyBinding<String>): CellBuilder<JTextField> {
    val field = JTextField(binding.get(), 30)
    field.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = binding.set(field.text)
      override fun removeUpdate(e: DocumentEvent) = binding.set(field.text)
      override fun changedUpdate(e: DocumentEvent) = Unit
    })
    component.add(field)
    return CellBuilder(field)
  }
}
