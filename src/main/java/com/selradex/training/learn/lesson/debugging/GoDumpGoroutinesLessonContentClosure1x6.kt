/*
 * Registers a trigger for the goroutine filter action and returns the instruction text instead of
 * showing it, so the caller decides how to display it.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

internal object GoDumpGoroutinesLessonContentClosure1x6 : (TaskContext, String) -> String {
  override fun invoke(task: TaskContext, actionId: String): String = task.run {
    trigger("DlvFilterGoroutinesAction")
    // Returns the string from the `run` block, and thereby from `invoke`.
    return@run GoLessonsBundle.message("go.dump.goroutines.click.button.DlvFilterGoroutinesAction", strong("Dump"), strong("Filter"))
  }
}
