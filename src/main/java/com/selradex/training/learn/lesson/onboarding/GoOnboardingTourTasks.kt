package com.selradex.training.learn.lesson.onboarding

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import org.jetbrains.concurrency.Promise
import training.dsl.LessonContext
import training.dsl.LessonSamplePosition
import training.dsl.TaskContext
import training.dsl.TaskRuntimeContext
import training.dsl.checkToolWindowState
import training.util.learningToolWindow

// The parts of the Go onboarding tour that GoOnboardingTour puts together.

/**
 * The whole tour: the UI it needs, the project and its file, the sample, then running, debugging,
 * completion, intentions and Search Everywhere, and at last the Learn tool window.
 */
internal fun lessonContent1(tour: GoOnboardingTour): LessonContext.() -> Unit = {
  tour.checkUiSettings(this)
  tour.projectTasks(this)
  prepareSample(tour.sample)
  tour.waitIndexingTasks(this)
  tour.runTasks(this)
  tour.debugTasks(this)
  tour.completionSteps(this)
  tour.contextActions(this)
  tour.searchEverywhereTasks(this)
  tour.openLearnToolwindow(this)
}

/**
 * Once the passed tour is closed, shows the Learn tool window in the focused context, so the next
 * lesson is at hand.
 */
internal fun onLessonEndRunnable(project: Project, dataContextPromise: Promise<DataContext>): Runnable = Runnable {
  dataContextPromise.onSuccess { dataContext ->
    if (project.isDisposed) return@onSuccess
    val action = ActionManager.getInstance().getAction("ActivateLearnToolWindow") ?: return@onSuccess
    action.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, dataContext))
  }
}

/**
 * A link callback that performs the action in the current data context.
 */
internal fun callBackAction(action: AnAction): () -> Unit = {
  action.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, DataManager.getInstance().getDataContext(null)))
}

/**
 * The breakpoint goes on the line of the position, at its start.
 */
internal fun debugTasks2(logicalPosition: LogicalPosition): LogicalPosition = LogicalPosition(logicalPosition.line, 0)

internal fun debugTasks3(task: TaskContext) {
  task.text(GoLessonsBundle.message("go.onboarding.toggle.breakpoint", task.code("return"), task.action("ToggleLineBreakpoint")))
}

/**
 * The Stop button's balloon goes below the topmost highlighted button; an empty list throws, as the
 * highlight must be active.
 */
internal val debugTasks61: (List<JComponent>) -> JComponent = { list -> list.minBy { it.locationOnScreen.y } }

/**
 * After the debugger stops, the caret's line stays as it is but nothing is selected.
 */
internal val debugTasks7: TaskRuntimeContext.() -> Unit = { editor.selectionModel.removeSelection() }

internal val debugTasks8: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.debug.done"))
}

/**
 * The debugger's output is written to the console only; the demo file is saved before the tour goes on.
 */
internal val debugTasks9: TaskRuntimeContext.() -> Unit = { FileDocumentManager.getInstance().saveDocument(editor.document) }

/**
 * Waits until the button is highlighted (or found missing).
 */
internal fun highlightButtonByIdTask1(highlighted: CompletableFuture<Boolean>): TaskContext.() -> Unit = {
  addStep(highlighted)
}

internal val waitIndexingTasks1: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.indexing"))
  stateCheck { !DumbService.isDumb(project) }
}

/**
 * Waits until the demo file is read as a Go file, which running and completion need.
 */
internal val waitIndexingTasks2: TaskContext.() -> Unit = {
  stateCheck { PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.language?.id == "go" }
}

/**
 * With the indexes ready, the file's PSI is brought up to date with its text.
 */
internal val waitIndexingTasks3: TaskRuntimeContext.() -> Unit = { PsiDocumentManager.getInstance(project).commitAllDocuments() }

internal fun runTasks1(runItem: String): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.run.gutter", code("main"), strong(runItem)))
}

internal val runTasks3: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.run.output", code("AVERAGE")))
  checkToolWindowState(this, "Run", true)
}

internal fun runTasks4(): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.run.configuration"))
}

internal val openLearnToolwindow1: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.finished"))
}

internal val openLearnToolwindow21: TaskRuntimeContext.() -> Boolean = { learningToolWindow(project)?.isVisible == true }

/**
 * Leaving the tour, the demo file is saved.
 */
internal val openLearnToolwindow3: TaskRuntimeContext.() -> Unit = { FileDocumentManager.getInstance().saveDocument(editor.document) }

internal val checkUiSettings1: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.tool.window.stripes"))
}

internal val checkUiSettings2: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.navigation.bar"))
}

internal val checkUiSettings3: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.ui.shown"))
}

/**
 * The demo file is saved as it is when the tour starts.
 */
internal val projectTasks1: TaskRuntimeContext.() -> Unit = { FileDocumentManager.getInstance().saveDocument(editor.document) }

internal val projectTasks2: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.project.view", action("ActivateProjectToolWindow")))
  trigger("ActivateProjectToolWindow")
}

internal val projectTasks3: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.project.structure"))
}

/**
 * Whether a path (with '/' separators) is the demo file's.
 */
internal fun projectTasks4(demoFileName: String): (String) -> Boolean = { path -> path == demoFileName || path.endsWith("/$demoFileName") }

internal fun projectTasks5(isDemoFilePath: (String) -> Boolean): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.open.demo.file"))
  stateCheck { FileDocumentManager.getInstance().getFile(editor.document)?.path?.let(isDemoFilePath) == true }
}

/**
 * Passes while the demo file is open and its folder holds the demo folder.
 */
internal fun projectTasks6(demoDirectoryName: String, isDemoFilePath: (String) -> Boolean): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.demo.directory", code(demoDirectoryName)))
  stateCheck {
    val file = FileDocumentManager.getInstance().getFile(editor.document)
    file != null && isDemoFilePath(file.path) && file.parent?.findChild(demoDirectoryName) != null
  }
}

internal val completionSteps1: TaskRuntimeContext.() -> Unit = { editor.selectionModel.removeSelection() }

internal val completionSteps2: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.completion.intro", code("findAverage"), code("count")))
}

/**
 * The text typed at the completion position (spaces left out) up to the caret.
 */
private fun TaskRuntimeContext.typedAt(position: LessonSamplePosition): String? {
  val start = position.startOffset
  val end = editor.caretModel.offset
  val text = editor.document.charsSequence
  if (end < start || end > text.length) return null
  return text.subSequence(start, end).toString().replace(" ", "")
}

internal fun completionSteps3(completionPosition: LessonSamplePosition): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.type.division", code(" / c")))
  stateCheck { typedAt(completionPosition) == "/c" }
}

/**
 * Waits for the completion action; when the task starts, the file's PSI is brought up to date in the
 * background so that completion sees the typed text, and that background task is handed to [onStart].
 */
internal fun completionSteps4(onStart: (Task.Backgroundable) -> Unit): TaskContext.(String) -> Unit = { actionId ->
  before {
    val lessonProject = project
    val commit = object : Task.Backgroundable(lessonProject, GoLessonsBundle.message("go.onboarding.completion.commit")) {
      override fun run(indicator: ProgressIndicator) {
        PsiDocumentManager.getInstance(lessonProject).commitAllDocuments()
      }
    }
    onStart(commit)
    commit.queue()
  }
  text(GoLessonsBundle.message("go.onboarding.invoke.completion", action(actionId)))
  trigger(actionId)
}

internal val completionSteps5: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.choose.count", code("count")))
  trigger("EditorChooseLookupItem")
}

/**
 * Passes once the division reads `/ float64(count)` and the background task of the completion step
 * was started.
 */
internal fun completionSteps6(completionPosition: LessonSamplePosition, completionTask: () -> Task.Backgroundable?): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.convert.count", code("count"), code("float64(count)")))
  stateCheck { completionTask() != null && editor.document.text.substring(completionPosition.startOffset).replace(" ", "").startsWith("/float64(count)") }
}

internal fun contextActions1(reformatMessage: String): TaskContext.(String) -> Unit = { actionId ->
  text(GoLessonsBundle.message("go.onboarding.unwrap.parens", code("(a[i])"), action(actionId), strong(reformatMessage)))
  stateCheck { editor.document.text.contains("sum += a[i]\n") }
}

internal fun contextActions2(reformatMessage: String): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.unwrap.parens.done", strong(reformatMessage)))
}

/**
 * The name of the fix that changes a function's results.
 */
internal val contextActions3: String
  get() = GoBundle.message("go.fix.change.result.parameters.name")

internal val contextActions4: TaskContext.(String) -> Unit = { actionId ->
  text(GoLessonsBundle.message("go.onboarding.show.intentions", code("findAverage"), action(actionId)))
  trigger(actionId)
}

internal fun contextActions5(returnTypeMessage: String): TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.intentions.list", strong(returnTypeMessage), action("EditorEscape")))
  trigger("EditorEscape")
}

internal fun searchEverywhereTasks1(toggleCase: String): TaskContext.(String) -> Unit = { actionId ->
  text(GoLessonsBundle.message("go.onboarding.search.everywhere", action(actionId), strong(toggleCase)))
  trigger(actionId)
}

internal val searchEverywhereTasks2: TaskContext.() -> Unit = {
  text(GoLessonsBundle.message("go.onboarding.search.everywhere.type", code("tog ca")))
}

internal fun searchEverywhereTasks3(toggleCase: String): TaskContext.(String) -> String = {
  GoLessonsBundle.message("go.onboarding.apply.action", strong(toggleCase), code("AVERAGE"))
}
