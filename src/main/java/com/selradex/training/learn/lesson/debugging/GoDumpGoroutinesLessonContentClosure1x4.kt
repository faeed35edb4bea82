/*
 * Shows an instruction naming the Debug tool window and the goroutine dump action. The step
 * completes when the caller's action is triggered.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import com.intellij.ui.UIBundle
import training.dsl.TaskContext

internal object GoDumpGoroutinesLessonContentClosure1x4 : (TaskContext, String) -> Unit {
  override fun invoke(task: TaskContext, actionId: String): Unit = task.run {
    text(GoLessonsBundle.message("go.dump.goroutines.click.button.more", strong(UIBundle.message("tool.window.name.debug")), strong(GoBundle.message("action.DlvDumpAction.text"))))
    // The action id comes from the caller, not from this object.
    trigger(actionId)
  }
}
