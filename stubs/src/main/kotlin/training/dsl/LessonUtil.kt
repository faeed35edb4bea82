// Stand-in for the host: LessonUtil, helpers for lesson texts and the lesson's windows.
package training.dsl

import com.intellij.openapi.project.Project
import java.awt.Point
import javax.swing.KeyStroke
import training.learn.CourseManager

object LessonUtil {
  /** The product the course is made for, as its language support names it. */
  val productName: String
    get() = CourseManager.langSupports().firstNotNullOfOrNull { it.defaultProductName } ?: "IDE"

  fun rawEnter(): String = rawKeyStroke(KeyStroke.getKeyStroke("ENTER"))

  /** The key stroke as a text, e.g. `shift alt ENTER`. */
  fun rawKeyStroke(keyStroke: KeyStroke): String = "<raw_shortcut>${keyStroke.toString().replace("pressed ", "")}</raw_shortcut>"

  /** Moves the popup of that key back to where it was; without a screen there is no popup. */
  fun restorePopupPosition(project: Project, key: String, savedLocation: Point?) {
  }

  /** While the task runs, a change to the file is undone: it gets back the text it had as the task started (the sample's, unless earlier tasks changed it). */
  fun restoreIfModified(task: TaskContext, sample: LessonSample) {
    task.restoreIfModified = true
  }
}
