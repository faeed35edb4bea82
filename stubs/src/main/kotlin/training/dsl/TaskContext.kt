// Stand-in for the host: TaskContext, the script of one lesson task (its texts, triggers and checks).
package training.dsl

import java.util.concurrent.CompletableFuture
import javax.swing.Icon

/**
 * What a task records when its script runs. The task is passed once its added steps are done, its
 * proceed link was followed (if it has one), and either all its triggers fired in order with their
 * checks holding or all its state checks hold; a task with neither passes at once.
 */
class TaskContext internal constructor(private val runtime: TaskRuntimeContext) {
  /** A trigger: an action that must be performed (its id matched) and a check that must then hold. */
  internal class Trigger(val actionId: String?,
                         val matches: (String) -> Boolean,
                         val check: TaskRuntimeContext.() -> Boolean)

  val texts: MutableList<String> = mutableListOf()
  internal val triggers = mutableListOf<Trigger>()
  internal val stateChecks = mutableListOf<TaskRuntimeContext.() -> Boolean>()
  internal val steps = mutableListOf<CompletableFuture<*>>()
  internal var restoreIfModified = false
  internal var hasProceedLink = false

  fun text(text: String, useBalloon: LearningBalloonConfig? = null) {
    texts += text
  }

  /** Runs at once: the task's content runs when the task starts, before its text is shown. */
  fun before(preparation: TaskRuntimeContext.() -> Unit) {
    runtime.preparation()
  }

  /** Puts the caret at (line, column), both counted from 1, when the task starts. */
  fun caret(line: Int, column: Int) {
    before { moveCaret(offsetOf(line, column)) }
  }

  fun caret(offset: Int) {
    before { moveCaret(offset) }
  }

  fun trigger(actionId: String) {
    trigger(actionId) { true }
  }

  fun trigger(actionId: String, checkState: TaskRuntimeContext.() -> Boolean) {
    triggers += Trigger(actionId, { it == actionId }, checkState)
  }

  fun trigger(checkId: (String) -> Boolean) {
    triggers += Trigger(null, checkId) { true }
  }

  /** The actions, one after another. */
  fun triggers(vararg actionIds: String) {
    for (actionId in actionIds) trigger(actionId)
  }

  fun stateCheck(check: TaskRuntimeContext.() -> Boolean) {
    stateChecks += check
  }

  /** Highlights the first item of a shown list that [checkList] accepts; without a screen there is no list. */
  fun triggerByListItemAndHighlight(highlightBorder: Boolean = true, highlightInside: Boolean = true, checkList: (item: Any) -> Boolean) {
  }

  fun addStep(step: CompletableFuture<*>) {
    steps += step
  }

  fun code(sourceSample: String): String = "<code>$sourceSample</code>"

  fun strong(text: String): String = "<strong>$text</strong>"

  fun action(actionId: String): String = "<action>$actionId</action>"

  fun icon(icon: Icon): String = "<icon>$icon</icon>"
}
