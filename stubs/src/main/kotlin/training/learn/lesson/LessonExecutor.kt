// Stand-in for the host: LessonExecutor, runs a lesson's tasks in order in an editor.
package training.learn.lesson

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.awt.AWTEvent
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.event.AWTEventListener
import training.dsl.LessonContext
import training.dsl.TaskContext
import training.dsl.TaskRuntimeContext
import training.learn.course.KLesson

/**
 * Builds the lesson's script and walks its tasks: a task starts by running its content, which
 * records its texts and checks and runs its `before` actions (caret, selection, sample) as it goes; then it
 * waits until it is passed (see [TaskContext]). The performed actions ([actionPerformed], or any
 * action the host reports), the document's changes, the tool windows shown and, on a screen, the
 * focus and the keys typed are what it waits on. When the last task is passed the lesson ends.
 */
class LessonExecutor(val lesson: KLesson, val project: Project, val editor: Editor) : Disposable {
  private val script: List<TaskContext.() -> Unit> = LessonContext().apply(lesson.lessonContent).tasks.toList()
  private val runtime = TaskRuntimeContext(project, editor)
  private var hitTriggers = 0
  private var proceeded = false
  private var checking = false
  /** The text and caret of the editor as the running task started, which a task restoring its file puts back. */
  private var startText = ""
  private var startCaret = 0

  /** The number of tasks of the script, runtime steps included. */
  val taskCount: Int
    get() = script.size

  /** The index of the running task; [taskCount] once the lesson is passed, -1 before [start]. */
  @Volatile
  var currentTaskIndex: Int = -1
    private set

  /** The running task, as its content recorded it. */
  @Volatile
  var currentTask: TaskContext? = null
    private set

  val isPassed: Boolean
    get() = currentTaskIndex >= script.size

  fun start() {
    editor.document.addDocumentListener(object : DocumentListener {
      // in a command only once it has ended (on the event thread, after it), when all its changes are made
      override fun documentChanged(event: DocumentEvent) {
        if (CommandProcessor.getInstance().currentCommandName == null) check()
        ApplicationManager.getApplication().invokeLater { check() }
      }
    }, this)
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(AnActionListener.TOPIC, object : AnActionListener {
      override fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {
        ActionManager.getInstance().getId(action)?.let { actionPerformed(it) }
      }
    })
    project.messageBus.connect(this).subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun stateChanged(toolWindowManager: ToolWindowManager) = check()
    })
    if (!GraphicsEnvironment.isHeadless()) {
      // on a screen the focus and the keys typed change what a task may check (the focused component, a field's text)
      val listener = AWTEventListener { check() }
      Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.FOCUS_EVENT_MASK or AWTEvent.KEY_EVENT_MASK)
      Disposer.register(this) { Toolkit.getDefaultToolkit().removeAWTEventListener(listener) }
    }
    check()
  }

  /** The learner performed the action: it hits the running task's next trigger if that waits for it. */
  @Synchronized
  fun actionPerformed(actionId: String) {
    val trigger = currentTask?.triggers?.getOrNull(hitTriggers) ?: return
    if (trigger.matches(actionId)) hitTriggers++
    check()
  }

  /** The learner followed the running task's proceed link. */
  @Synchronized
  fun proceed() {
    proceeded = true
    check()
  }

  @Synchronized
  private fun check() {
    if (checking) return
    checking = true
    try {
      if (currentTaskIndex < 0) begin(0)
      while (!isPassed) {
        val task = currentTask ?: return
        if (task.restoreIfModified && editor.document.text != startText) {
          ApplicationManager.getApplication().runWriteAction { editor.document.setText(startText) }
          runtime.moveCaret(startCaret)
        }
        if (!isDone(task)) return
        begin(currentTaskIndex + 1)
      }
    }
    finally {
      checking = false
    }
  }

  private fun begin(index: Int) {
    hitTriggers = 0
    proceeded = false
    val content = script.getOrNull(index)
    if (content == null) {
      currentTask = null
      currentTaskIndex = index
      lesson.onLessonEnd(project, true)
      return
    }
    val task = TaskContext(runtime).apply(content)
    currentTask = task
    // the index after the task, so that one who sees the new index (another thread too) sees its task
    currentTaskIndex = index
    startText = editor.document.text
    startCaret = editor.caretModel.offset
    for (step in task.steps) step.whenComplete { _, _ -> check() }
  }

  private fun isDone(task: TaskContext): Boolean {
    if (!task.steps.all { it.isDone }) return false
    if (task.hasProceedLink && !proceeded) return false
    if (task.triggers.isEmpty() && task.stateChecks.isEmpty()) return true
    val triggered = task.triggers.isNotEmpty() && hitTriggers == task.triggers.size && task.triggers.all { it.check(runtime) }
    return triggered || task.stateChecks.isNotEmpty() && task.stateChecks.all { it(runtime) }
  }

  /** Stops the lesson; one not passed yet ends as not passed. */
  override fun dispose() {
    if (currentTaskIndex in script.indices) lesson.onLessonEnd(project, false)
  }

  fun stop() = Disposer.dispose(this)
}
