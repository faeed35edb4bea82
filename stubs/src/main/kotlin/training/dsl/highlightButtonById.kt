// Stand-in for the host: highlightButtonById, finds and highlights the toolbar button of an action.
package training.dsl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import java.awt.Container
import java.awt.FlowLayout
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.util.concurrent.CompletableFuture
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import training.ui.LearningUiHighlightingManager

/** The toolbar window of each project, on a screen. */
private val toolbars = HashMap<Project, JDialog>()

/**
 * Adds a runtime step that highlights the shown buttons of [actionId] (see [LearningUiHighlightingManager]); when none is
 * shown, the project's toolbar window gets one, which performs the action in the lesson's editor. The future completes
 * with true once they are highlighted. Without a screen no button is ever shown, so the future is never completed and a
 * task waiting on it does not go on.
 */
fun highlightButtonById(context: LessonContext, actionId: String): CompletableFuture<Boolean> {
  val highlighted = CompletableFuture<Boolean>()
  context.prepareRuntimeTask {
    if (GraphicsEnvironment.isHeadless()) return@prepareRuntimeTask
    ApplicationManager.getApplication().invokeLater {
      if (buttonsOf(actionId).isEmpty()) addToolbarButton(this, actionId)
      LearningUiHighlightingManager.highlightComponents(buttonsOf(actionId))
      highlighted.complete(true)
    }
  }
  return highlighted
}

private fun addToolbarButton(context: TaskRuntimeContext, actionId: String) {
  val action = ActionManager.getInstance().getAction(actionId) ?: return
  val toolbar = toolbars.getOrPut(context.project) {
    JDialog(null as Frame?, context.project.name).apply { layout = FlowLayout(FlowLayout.LEFT) }
  }
  val button = JButton(action.templatePresentation.text ?: actionId)
  button.name = actionId
  button.addActionListener {
    ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromDataContext("MainToolbar", null, EditorUtil.getEditorDataContext(context.editor)))
  }
  toolbar.add(button)
  toolbar.pack()
  toolbar.isVisible = true
}

/** The shown buttons of the action, in the open windows. */
private fun buttonsOf(actionId: String): List<JComponent> {
  val found = mutableListOf<JComponent>()
  fun collect(container: Container) {
    for (child in container.components) {
      if (child is JButton && child.name == actionId && child.isShowing) found += child
      if (child is Container) collect(child)
    }
  }
  Window.getWindows().filter { it.isShowing }.forEach { collect(it) }
  return found
}
