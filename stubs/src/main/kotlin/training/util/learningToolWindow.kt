// Stand-in for the host: learningToolWindow, the project's Learn tool window.
package training.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

fun learningToolWindow(project: Project): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow("Learn")
