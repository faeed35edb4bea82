// Stand-in for the host: LessonContext, the script of a lesson: its tasks in order.
package training.dsl

import com.intellij.openapi.application.ApplicationManager

/**
 * Records a lesson's tasks in script order; a task's content runs when the task starts, so it sees
 * what the tasks before it did. A runtime step is a task that only prepares the editor.
 */
class LessonContext internal constructor() {
  internal val tasks: MutableList<TaskContext.() -> Unit> = mutableListOf()

  fun task(taskContent: TaskContext.() -> Unit) {
    tasks += taskContent
  }

  fun task(actionId: String, taskContent: TaskContext.(actionId: String) -> Unit) {
    tasks += { taskContent(actionId) }
  }

  /** A task shown by [getText] that waits for the action, unless the script sets its own trigger for it. */
  fun actionTask(actionId: String, getText: TaskContext.(actionId: String) -> String) {
    task(actionId) {
      text(getText(it))
      if (triggers.none { trigger -> trigger.actionId == it }) trigger(it)
    }
  }

  /** A task that only shows the text. */
  fun text(text: String) {
    task { text(text) }
  }

  fun prepareRuntimeTask(preparation: TaskRuntimeContext.() -> Unit) {
    task { before(preparation) }
  }

  /** Puts the sample's text into the lesson's editor, with its caret and selection. */
  fun prepareSample(sample: LessonSample) {
    prepareRuntimeTask { setSample(sample) }
  }

  fun caret(offset: Int) {
    prepareRuntimeTask { moveCaret(offset) }
  }

  /** (line, column), both counted from 1. */
  fun caret(line: Int, column: Int) {
    prepareRuntimeTask { moveCaret(offsetOf(line, column)) }
  }

  fun caret(position: LessonSamplePosition) {
    prepareRuntimeTask { setPosition(position) }
  }

  /** Puts the caret at the start of the first occurrence of [text], selecting it if [select]. */
  fun caret(text: String, select: Boolean = false) {
    prepareRuntimeTask {
      val start = editor.document.text.indexOf(text)
      if (start < 0) throw IllegalStateException("No '$text' in the lesson file")
      moveCaret(start)
      if (select) editor.selectionModel.setSelection(start, start + text.length)
    }
  }

  /** Selects from (startLine, startColumn) to (endLine, endColumn), all counted from 1. */
  fun select(startLine: Int, startColumn: Int, endLine: Int, endColumn: Int) {
    prepareRuntimeTask {
      val end = offsetOf(endLine, endColumn)
      moveCaret(end)
      editor.selectionModel.setSelection(offsetOf(startLine, startColumn), end)
    }
  }

  fun code(sourceSample: String): String = "<code>$sourceSample</code>"

  fun waitBeforeContinue(delayMillis: Int) {
    prepareRuntimeTask { Thread.sleep(delayMillis.toLong()) }
  }
}

internal fun TaskRuntimeContext.setSample(sample: LessonSample) {
  ApplicationManager.getApplication().runWriteAction { editor.document.setText(sample.text) }
  setPosition(sample.getPosition(0))
}

private fun TaskRuntimeContext.setPosition(position: LessonSamplePosition) {
  moveCaret(position.startOffset)
  position.selection?.let { (start, end) -> editor.selectionModel.setSelection(start, end) }
}
