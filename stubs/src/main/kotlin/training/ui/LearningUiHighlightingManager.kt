// Stand-in for the host: LearningUiHighlightingManager, the components a lesson highlights on screen.
package training.ui

import java.awt.Component

object LearningUiHighlightingManager {
  /** Nothing is highlighted without a screen. */
  fun getHighlightingComponents(): List<Component> = emptyList()
}
