// Stand-in for the host: toggleBreakpointTask, the task that asks to toggle a line breakpoint.
package training.learn.lesson.general.run

import com.intellij.openapi.editor.LogicalPosition
import training.dsl.LessonContext
import training.dsl.LessonSample
import training.dsl.LessonUtil
import training.dsl.TaskContext

/**
 * A task shown by [textContent] that puts the caret on [logicalPosition] (asked when the task starts)
 * and waits for ToggleLineBreakpoint; with [checkLine] the caret must still be on that line. A
 * change to the file meanwhile is undone when a [sample] is given.
 */
fun LessonContext.toggleBreakpointTask(sample: LessonSample?,
                                       logicalPosition: () -> LogicalPosition,
                                       checkLine: Boolean = true,
                                       textContent: TaskContext.() -> Unit) {
  task {
    var position = LogicalPosition(0, 0)
    before {
      position = logicalPosition()
      editor.caretModel.moveToOffset(editor.document.getLineStartOffset(position.line) + position.column)
    }
    textContent()
    trigger("ToggleLineBreakpoint") { !checkLine || editor.document.getLineNumber(editor.caretModel.offset) == position.line }
    if (sample != null) LessonUtil.restoreIfModified(this, sample)
  }
}
