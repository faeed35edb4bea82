// Stand-in for the host: checkToolWindowState, a task's check that a tool window is shown (or hidden).
package training.dsl

import com.intellij.openapi.wm.ToolWindowManager

fun TaskContext.checkToolWindowState(toolWindowId: String, isShowing: Boolean) {
  stateCheck { (ToolWindowManager.getInstance(project).getToolWindow(toolWindowId)?.isVisible ?: false) == isShowing }
}

@JvmName("checkToolWindowStateOf")
fun checkToolWindowState(task: TaskContext, toolWindowId: String, isShowing: Boolean) {
  task.checkToolWindowState(toolWindowId, isShowing)
}
