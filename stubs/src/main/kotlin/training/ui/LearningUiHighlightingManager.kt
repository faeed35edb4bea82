// Stand-in for the host: LearningUiHighlightingManager, the components a lesson highlights on screen.
package training.ui

import java.awt.Color
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.border.Border

object LearningUiHighlightingManager {
  private val highlighted = LinkedHashMap<JComponent, Border?>()

  /** The highlighted components; none without a screen. */
  @Synchronized
  fun getHighlightingComponents(): List<Component> = highlighted.keys.toList()

  /** Highlights the components with a border in place of those highlighted before, which get their own border back. */
  @Synchronized
  fun highlightComponents(components: List<JComponent>) {
    for ((component, border) in highlighted) component.border = border
    highlighted.clear()
    for (component in components) {
      highlighted[component] = component.border
      component.border = BorderFactory.createLineBorder(Color.RED, 2)
    }
  }
}
