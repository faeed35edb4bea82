/*
 * A Go onboarding lesson for the IDE's feature trainer that drives the user through a sample Go
 * file: looking at the project, running, debugging, code completion, intention actions and Search
 * Everywhere. The internal builder methods each add their own tasks to a LessonContext, and
 * lessonContent1 puts them in order. They share the parsed sample and several mutable fields.
 * checkUiSettings must run before onLessonEnd, because it records the user's tool-stripe and
 * navigation-bar preferences, and onLessonEnd writes them back. onLessonEnd also restores the
 * Search Everywhere popup position from backupPopupLocation and clears that field.
 */
package com.selradex.training.learn.lesson.onboarding

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.ui.UISettings
import com.intellij.idea.ActionsBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.ui.ScreenUtil
import com.intellij.ui.UIBundle
import com.intellij.util.ui.UIUtil
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JWindow
import org.intellij.lang.annotations.Language
import org.jetbrains.annotations.Nls
import training.dsl.LearningBalloonConfig
import training.dsl.LessonContext
import training.dsl.LessonSample
import training.dsl.LessonSamplePosition
import training.dsl.LessonUtil
import training.dsl.TaskContext
import training.dsl.TaskRuntimeContext
import training.dsl.TaskTestContext
import training.dsl.dropMnemonic
import training.dsl.checkToolWindowState
import training.dsl.highlightButtonById
import training.dsl.highlightDebugActionsToolbar
import training.dsl.parseLessonSample
import training.dsl.proceedLink
import training.learn.LearnBundle
import training.learn.course.LessonProperties
import training.learn.lesson.general.run.toggleBreakpointTask
import training.ui.LearningUiHighlightingManager
import training.ui.LearningUiManager
import training.util.getActionById
import training.util.learningToolWindow

class GoOnboardingTour : GoLesson(
    id = "go.onboarding",
    name = GoLessonsBundle.message("go.onboarding.lesson.name", LessonUtil.productName)
) {
    /**
     * Popup location that onLessonEnd hands to restorePopupPosition. It is reset to null right
     * afterwards so a later run of the lesson does not reuse a stale position.
     */
    private var backupPopupLocation: Point? = null
    private val demoConfigurationName = "main"
    /**
     * Derived from the configuration name, so "main" gives "main.go". configurations() matches run
     * configurations on that same "main" substring.
     */
    private val demoFileName = "$demoConfigurationName.go"
    private val demoDirectoryName = "img"
    private val featureTrainerVersion = "feature-trainer-version.txt"
    /**
     * canStartInDumbMode = true lets the lesson start while the project is still being indexed.
     */
    override val properties = LessonProperties(canStartInDumbMode = true, false)
    override val testScriptProperties = TaskTestContext.TestScriptProperties(skipTesting = true)

    /**
     * These defaults are overwritten by checkUiSettings. If it never ran, onLessonEnd would force
     * the tool stripes visible and the navigation bar on.
     */
    private var hideToolStripesPreference = false
    private var showNavigationBarPreference = true

    private val uiSettings: UISettings
        get() = UISettings.getInstance()

    /**
     * The remark is returned only when exactly one project is open. With zero projects or with two
     * or more open, the result is an empty string.
     */
    internal fun returnToWelcomeScreenRemark(): String {
        val isSingleProject = ProjectManager.getInstance().openProjects.size == 1
        return if (isSingleProject) GoLessonsBundle.message("go.onboarding.return.to.welcome") else ""
    }

    /**
     * UI state is restored whether or not the lesson passed; the follow-up runnable is scheduled
     * only on a pass. The data context is requested from the current focus before invokeLater, and
     * the promise is handed to the runnable.
     */
    override fun onLessonEnd(project: Project, lessonPassed: Boolean) {
        LessonUtil.restorePopupPosition(project, "search.everywhere.popup", backupPopupLocation)
        backupPopupLocation = null
        uiSettings.hideToolStripes = hideToolStripesPreference
        uiSettings.showNavigationBar = showNavigationBarPreference
        // Without this call, the changed hideToolStripes and showNavigationBar values are not
        // announced to listeners.
        uiSettings.fireUISettingsChanged()
        if (!lessonPassed) return
        val dataContextPromise = DataManager.getInstance().dataContextFromFocusAsync
        ApplicationManager.getApplication().invokeLater(onLessonEndRunnable(project, dataContextPromise), ModalityState.defaultModalityState())
    }

    /**
     * Wraps the named action in a callback registered with LearningUiManager and returns the
     * integer id that addCallback gives back.
     */
    internal fun getCallBackActionId(actionId: String): Int {
        val action = getActionById(actionId)
        return LearningUiManager.addCallback(callBackAction(action))
    }

    val sample: LessonSample

    /**
     * In the sample, the plain caret marker is the start offset on the return line, which
     * debugTasks uses for the breakpoint. Marker id=2 sits after "return float64(sum)" and is used
     * by completionSteps; marker id=3 sits after the findAverage return type.
     */
    init {
        sample = parseLessonSample("""
            package main
            
            import "fmt"
            
            func findAverage(a []int) float64<caret id=3/> {
            	count := 4
            	sum := 0
            	for i := 0; i < count; i++ {
            		sum += (a[i])
            	}
            
            	<caret>return float64(sum)<caret id=2/>
            }
            
            func main() {
            	i := []int{5, 6, 7, 8}
            	fmt.Println("AVERAGE", findAverage(i))
            }""".trimIndent())
    }

    override val lessonContent: LessonContext.() -> Unit = lessonContent1(this)

    /**
     * Task order is: toggle the breakpoint, highlight and press Debug, explain the Debug panel,
     * then highlight and press Stop. Most tasks call restoreIfModified so the sample can be
     * restored if the user has modified it.
     */
    internal fun debugTasks(context: LessonContext) {
        // The editor exists only at runtime, so the breakpoint's logical position is filled in by
        // the prepare task. The lambda passed to toggleBreakpointTask reads this variable later.
        var logicalPosition = LogicalPosition(0, 0)
        context.prepareRuntimeTask { logicalPosition = editor.offsetToLogicalPosition(sample.startOffset) }
        context.caret(sample.startOffset)
        context.toggleBreakpointTask(sample, {
            debugTasks2(logicalPosition)
        }, false) {
            debugTasks3(this)
        }

        highlightButtonByIdTask(context, "Debug")

        context.actionTask("Debug") {
            // The extra note is appended only on macOS; on other systems an empty string is added.
            val macNote = if (SystemInfo.isMac) " " + GoLessonsBundle.message("go.debug.function.calls.mac.note") else ""
            buttonBalloon(this, GoLessonsBundle.message("go.onboarding.balloon.start.debugging"))
            LessonUtil.restoreIfModified(this, sample)
            GoLessonsBundle.message("go.onboarding.start.debugging", icon(AllIcons.Actions.StartDebugger)) + macNote
        }

        highlightDebugActionsToolbar(context)

        context.task {
            text(GoLessonsBundle.message("go.onboarding.balloon.about.debug.panel",
                                         strong(UIBundle.message("tool.window.name.debug")),
                                         if (Registry.`is`("debugger.new.tool.window.layout")) 0 else 1,
                                         strong(GoLessonsBundle.message("go.debug.function.calls.lesson.name"))))
            proceedLink()
            LessonUtil.restoreIfModified(this, sample)
        }

        highlightButtonByIdTask(context, "Stop")

        context.actionTask("Stop") {
            // Uses the debugTasks61 chooser instead of buttonBalloonChooser to pick the anchor
            // component.
            buttonBalloon(this, GoLessonsBundle.message("go.onboarding.balloon.stop.debugging"), debugTasks61)
            LessonUtil.restoreIfModified(this, sample)
            GoLessonsBundle.message("go.onboarding.stop.debugging", icon(AllIcons.Actions.Suspend))
        }

        context.prepareRuntimeTask(debugTasks7)

        context.task(debugTasks8)

        context.prepareRuntimeTask(debugTasks9)
    }

    /**
     * Keeps the components with the smallest screen x and returns the lowest of them, the one with
     * the largest y. For example, (100,50), (100,80) and (200,10) give (100,80). An empty list
     * throws, from minOf.
     */
    private val buttonBalloonChooser: (List<JComponent>) -> JComponent = { list: List<JComponent> ->
        val minX = list.minOf { it.locationOnScreen.x }
        list.filter { it.locationOnScreen.x == minX }.maxByOrNull { it.locationOnScreen.y }!!
    }

    /**
     * Highlights the toolbar button for the action, then adds a task built from that highlight.
     */
    private fun highlightButtonByIdTask(context: LessonContext, actionId: String) {
        val highlighted = highlightButtonById(context, actionId)
        context.task(highlightButtonByIdTask1(highlighted))
    }

    /**
     * Anchors the task text in a balloon below the chosen highlighted component; by default that
     * is the leftmost, lowest one.
     */
    private fun buttonBalloon(context: TaskContext,
                              @Language("HTML") @Nls message: String,
                              chooser: (List<JComponent>) -> JComponent = buttonBalloonChooser) {
        val highlightingComponents = LearningUiHighlightingManager.getHighlightingComponents().filterIsInstance<JComponent>()
        val highlightingComponent = chooser(highlightingComponents)
        val useBalloon = LearningBalloonConfig(Balloon.Position.below, 0, false, highlightingComponent = highlightingComponent)
        context.text(message, useBalloon)
    }

    internal fun waitIndexingTasks(context: LessonContext) {
        context.task(waitIndexingTasks1)
        context.task(waitIndexingTasks2)
        // Pauses 300 ms between the two index-wait tasks and the final prepare task.
        context.waitBeforeContinue(300)
        context.prepareRuntimeTask(waitIndexingTasks3)
    }

    internal fun runTasks(context: LessonContext) {
        // The run item is the runner's start text with its mnemonic marker dropped, followed by "
        // 'go build main.go'".
        val runItem = dropMnemonic(ExecutionBundle.message("default.runner.start.action.text")) + " 'go build $demoFileName" + "'"

        context.task(runTasks1(runItem))

        context.task {
            text(GoLessonsBundle.message("go.onboarding.run.sample", strong(runItem), action("RunClass")))
            // Checks the state of the Run tool window with true as the expected value.
            checkToolWindowState(this, "Run", true)
            LessonUtil.restoreIfModified(this, sample)
        }

        context.task(runTasks3)

        context.task(runTasks4())
    }

    /**
     * Tells the user to open the Learn tool window using a balloon to its right. The stateCheck
     * passed as openLearnToolwindow21 decides when the task completes.
     */
    internal fun openLearnToolwindow(context: LessonContext) {
        context.task(openLearnToolwindow1)

        context.task {
            val balloonConfig = LearningBalloonConfig(Balloon.Position.atRight, 0)
            text(GoLessonsBundle.message("go.onboarding.balloon.open.learn.toolbar",
                                         strong(LearnBundle.message("toolwindow.stripe.Learn"))),
                 balloonConfig)
            stateCheck(openLearnToolwindow21)
            LessonUtil.restoreIfModified(this, sample)
        }

        context.prepareRuntimeTask(openLearnToolwindow3)
    }

    /**
     * Preferences are captured first, so onLessonEnd can restore them even when this method
     * changes them.
     */
    internal fun checkUiSettings(context: LessonContext) {
        hideToolStripesPreference = uiSettings.hideToolStripes
        showNavigationBarPreference = uiSettings.showNavigationBar

        // If tool stripes are hidden, or both the navigation bar and the main toolbar are off, the
        // lesson forces stripes visible and the navigation bar on at runtime. It then skips the
        // two regular tasks.
        if (hideToolStripesPreference || (!showNavigationBarPreference && !uiSettings.showMainToolbar)) {
            context.task(checkUiSettings3)

            context.prepareRuntimeTask {
                uiSettings.hideToolStripes = false
                uiSettings.showNavigationBar = true
                uiSettings.fireUISettingsChanged()
            }

            return
        }

        context.task(checkUiSettings1)

        context.task(checkUiSettings2)
    }

    internal fun projectTasks(context: LessonContext) {
        context.prepareRuntimeTask(projectTasks1)

        context.task(projectTasks2)

        context.task(projectTasks3)

        // Computed once and shared by the next two tasks.
        val isDemoFilePath = projectTasks4(demoFileName)

        context.task(projectTasks5(isDemoFilePath))

        context.task(projectTasks6(demoDirectoryName, isDemoFilePath))
    }

    internal fun completionSteps(context: LessonContext) {
        // Position id 2 is the end of "return float64(sum)", where the user completes the
        // expression.
        val completionPosition = sample.getPosition(2)

        context.caret(completionPosition)

        context.prepareRuntimeTask(completionSteps1)

        context.task(completionSteps2)

        context.task(completionSteps3(completionPosition))

        // Set by the callback inside the CodeCompletion task. The last task reads it through a
        // lambda, so it sees the value assigned later rather than the current null.
        var completionTask: Task.Backgroundable? = null

        context.task("CodeCompletion", completionSteps4 {
            completionTask = it
        })

        context.task(completionSteps5)

        context.task(completionSteps6(completionPosition) {completionTask})
    }

    /**
     * Returns true only if the text before and after the completion offset matches the sample, and
     * the text inserted between them, with spaces removed, equals needChange. For example, typing
     * " / float64(count)" at the offset yields "/float64(count)".
     */
    internal fun checkEditorModification(context: TaskRuntimeContext, completionPosition: LessonSamplePosition, needChange: String): Boolean {
        val startOfChange = completionPosition.startOffset
        val sampleText = sample.text
        val prefix = sampleText.substring(0, startOfChange)
        val suffix = sampleText.substring(startOfChange, sampleText.length)
        val current = context.editor.document.text
        if (!current.startsWith(prefix)) return false
        if (!current.endsWith(suffix)) return false
        val indexOfSuffix = current.indexOf(suffix)
        // indexOf finds the first occurrence of the suffix. If that occurrence starts before the
        // change offset, the document cannot be split cleanly, so the check fails.
        if (indexOfSuffix < startOfChange) return false
        val change = current.substring(startOfChange, indexOfSuffix)
        return change.replace(" ", "") == needChange
    }

    internal fun contextActions(context: LessonContext) {
        val reformatMessage = GoBundle.message("go.fix.unwrap.parens.name")
        // Puts the caret on the parenthesised a[i] so that the intention list offers to unwrap the
        // parentheses.
        context.caret("a[i])")

        context.task("ShowIntentionActions", contextActions1(reformatMessage))

        context.task(contextActions2(reformatMessage))

        val returnTypeMessage = contextActions3

        // Moves the caret to the function name for the second intention, which uses the
        // return-type message.
        context.caret("findAverage")
        context.task("ShowIntentionActions", contextActions4)

        context.task(contextActions5(returnTypeMessage))
    }

    internal fun searchEverywhereTasks(context: LessonContext) {
        val toggleCase = ActionsBundle.message("action.EditorToggleCase.text")

        // Moves the caret to the "AVERAGE" literal in main, the text that the toggle-case action
        // later changes.
        context.caret("AVERAGE", true)

        context.task("SearchEverywhere", searchEverywhereTasks1(toggleCase))

        context.task(searchEverywhereTasks2)

        context.actionTask("EditorToggleCase", searchEverywhereTasks3(toggleCase))

        context.text(GoLessonsBundle.message("go.onboarding.case.changed"))
    }

    private fun runManager(context: TaskRuntimeContext): RunManager = RunManager.getInstance(context.project)

    /**
     * This is a substring match, so any configuration whose name contains "main" is included.
     */
    private fun configurations(context: TaskRuntimeContext): List<RunnerAndConfigurationSettings> =
        runManager(context).allSettings.filter { it.name.contains(demoConfigurationName) }

    fun checkStringExists(context: TaskRuntimeContext, string: String): Boolean {
        val text = context.editor.document.text
        return text.contains(string)
    }

    /**
     * Moves the Search Everywhere popup so that its left edge lines up with the end of the text
     * "8]))" in the editor, shifting the IDE frame left if needed. If the text is not found, or is
     * found at offset 0, it returns false and moves nothing.
     */
    private fun adjustSearchEverywherePosition(context: TaskRuntimeContext, popupWindow: JWindow): Boolean {
        val charsSequence = context.editor.document.charsSequence
        val index = charsSequence.indexOf("8]))")
        if (index > 0) {
            // index + 4 is the offset just past the four matched characters. It is converted to
            // editor coordinates and then to a screen point.
            val endOfEditorText = context.editor.offsetToXY(index + 4)
            val contentComponent = context.editor.contentComponent
            val locationOnScreen = contentComponent.locationOnScreen
            val leftBorder = Point(locationOnScreen.x + endOfEditorText.x, locationOnScreen.y + endOfEditorText.y)
            val screenRectangle = ScreenUtil.getScreenRectangle(leftBorder)

            // Gives up unless the Learn tool window exists and is docked on the left, and the
            // popup does not already start right of the target point.
            val window = learningToolWindow(context.project) ?: return false
            if (window.anchor != ToolWindowAnchor.LEFT) return false
            val popupBounds = popupWindow.bounds
            if (popupBounds.x > leftBorder.x) return false

            val rightScreenBorder = screenRectangle.x + screenRectangle.width
            // Handles the case where the popup would overflow the screen's right edge. On a screen
            // at x 0 and 1920 wide, with the target at x 1500, a 600-wide popup and the frame at x
            // 400, the offset is 1100. The frame then moves to 1920 - 1100 - 600 = 220 and the
            // popup to 1320.
            if (leftBorder.x + popupBounds.width > rightScreenBorder) {
                val parentOfType = UIUtil.getParentOfType(IdeFrameImpl::class.java, contentComponent) ?: return false
                val offsetFromBorder = leftBorder.x - parentOfType.x

                val needToShiftWindowX = rightScreenBorder - offsetFromBorder - popupBounds.width
                // Refuses to move the frame past the screen's left edge.
                if (needToShiftWindowX < screenRectangle.x) return false
                parentOfType.location = Point(needToShiftWindowX,  parentOfType.location.y)
                popupWindow.location = Point(needToShiftWindowX + offsetFromBorder, popupBounds.y)
            }
            else {
                // The popup fits, so only its x changes to the target point and its y is kept.
                popupWindow.location = Point(leftBorder.x,  popupBounds.y)
            }
            return true
        }
        return false
    }
}
