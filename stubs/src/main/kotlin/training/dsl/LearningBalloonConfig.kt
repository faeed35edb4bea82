// Stand-in for the host: LearningBalloonConfig, how a task's text is shown in a balloon beside a component.
package training.dsl

import com.intellij.openapi.ui.popup.Balloon
import javax.swing.JComponent

class LearningBalloonConfig(val side: Balloon.Position,
                            val width: Int,
                            val duplicateMessage: Boolean = true,
                            val highlightingComponent: JComponent? = null)
