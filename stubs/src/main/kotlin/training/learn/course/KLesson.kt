// Stand-in for the host: KLesson, a lesson written as a script of tasks.
package training.learn.course

import training.dsl.LessonContext

abstract class KLesson(id: String, name: String) : Lesson(id, name) {
  abstract val lessonContent: LessonContext.() -> Unit
}
