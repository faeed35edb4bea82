/*
 * Builds the step that moves the caret into the sample and waits for the user to toggle a line
 * breakpoint. The prompt includes the shortcut for the given action and a version warning text.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

internal class GoDumpGoroutinesLessonContentClosure1x1(private val closure: GoDumpGoroutinesLessonContentClosure) : (TaskContext, String) -> Unit {
  override fun invoke(task: TaskContext, actionId: String): Unit = task.run {
    caret(18, 5)

    var debuggerSupportsFunctionCalls = false
    before {
      // Runs when the task starts and stores the result in the local above.
      debuggerSupportsFunctionCalls = with(closure.lesson) { this@before.debuggerSupportsFunctionCalls() }
    }

    val versionWarning = if (debuggerSupportsFunctionCalls) ""
    else "\n" + GoLessonsBundle.message("go.debug.function.calls.version.warning")

    text(GoLessonsBundle.message("go.dump.goroutines.toggle.breakpoint", code("go"), action(actionId), versionWarning))
    // The step passes when the line breakpoint toggle action is invoked.
    trigger("ToggleLineBreakpoint")
  }
}
