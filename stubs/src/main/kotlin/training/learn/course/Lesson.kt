// Stand-in for the host: Lesson, one lesson of a learning course.
package training.learn.course

import com.intellij.openapi.project.Project
import training.dsl.TaskTestContext

abstract class Lesson(val id: String, val name: String) {
  open val properties: LessonProperties = LessonProperties()

  open val testScriptProperties: TaskTestContext.TestScriptProperties = TaskTestContext.TestScriptProperties()

  /** The ids of the tips of the day that this lesson teaches. */
  open val suitableTips: List<String> = emptyList()

  /** The lesson's file; null takes the file of the course's language support. */
  open val fileName: String? = null

  /** Called when the lesson stops, passed or not. */
  open fun onLessonEnd(project: Project, lessonPassed: Boolean) {
  }
}
