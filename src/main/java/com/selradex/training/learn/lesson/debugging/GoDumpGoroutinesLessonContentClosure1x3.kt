/*
 * Passes once keyboard focus is inside runner tabs whose selected tab title matches the debugger
 * tab title.
 */
package com.selradex.training.learn.lesson.debugging

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebuggerBundle
import training.dsl.TaskContext

internal object GoDumpGoroutinesLessonContentClosure1x3 : (TaskContext) -> Unit {
  override fun invoke(task: TaskContext): Unit = task.run {
    stateCheck {
      // With no focus owner or no such parent tabs the left side is null, so the check keeps
      // failing.
      UIUtil.getParentOfType(JBRunnerTabs::class.java, focusOwner)?.selectedInfo?.text == XDebuggerBundle.message("xdebugger.debugger.tab.title")
    }
  }
}
