/*
 * Shows text about the goroutine dump tab and offers a proceed link. The user clicks the link to
 * move on.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext
import training.dsl.proceedLink

internal object GoDumpGoroutinesLessonContentClosure1x5 : (TaskContext) -> Unit {
  override fun invoke(task: TaskContext): Unit = task.run {
    text(GoLessonsBundle.message("go.dump.goroutines.dump.tab", strong(GoBundle.message("action.DlvDumpAction.text"))))
    proceedLink()
  }
}
