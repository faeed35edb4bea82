/*
 * Builds the step that asks the user to start debugging the sample. On macOS an extra note is
 * appended to the text. The step finishes only when two conditions hold: the Debug tool window is
 * open, and the debug session has paused at the breakpoint.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.training.GoLessonsBundle
import com.intellij.openapi.util.SystemInfo
import com.intellij.xdebugger.XDebuggerBundle
import training.dsl.TaskContext
import training.dsl.checkToolWindowState
import training.dsl.dropMnemonic

internal class GoDumpGoroutinesLessonContentClosure1x2(private val closure: GoDumpGoroutinesLessonContentClosure) : (TaskContext) -> Unit {
  override fun invoke(task: TaskContext): Unit = task.run {
    // On other systems the note is an empty string, so the message is unchanged.
    val macNote = if (SystemInfo.isMac) " " + GoLessonsBundle.message("go.debug.function.calls.mac.note") else ""
    text(GoLessonsBundle.message("go.debug.function.context.menu") +
         "\n" +
         GoLessonsBundle.message("go.debug.run.sample",
                                 strong(XDebuggerBundle.message("debugger.runner.start.action.text").dropMnemonic()),
                                 action("DebugClass")) + macNote)
    // Adds a check that the Debug tool window is shown.
    checkToolWindowState("Debug", true)

    // Adds the future-based step, so the task also waits for the session to pause.
    with(closure.lesson) { this@run.hitBreakpoint() }
  }
}
