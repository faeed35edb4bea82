// Stand-in for the host: TaskRuntimeContext, what a running lesson task sees: its project and editor.
package training.dsl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.KeyboardFocusManager

/** The columns a tab takes in the lesson editor. */
private const val TAB_SIZE = 4

open class TaskRuntimeContext(val project: Project, val editor: Editor) {
  /** The focused component; none without a screen. */
  val focusOwner: Component?
    get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  /**
   * The offset of a lesson's (line, column), both counted from 1, a tab taking the columns up to
   * the next multiple of [TAB_SIZE]; positions before the text or past a line's end are clamped.
   */
  internal fun offsetOf(line: Int, column: Int): Int {
    val document = editor.document
    if (document.lineCount == 0) return 0
    val lineIndex = (line - 1).coerceIn(0, document.lineCount - 1)
    val start = document.getLineStartOffset(lineIndex)
    val end = document.getLineEndOffset(lineIndex)
    val text = document.charsSequence
    var offset = start
    var visual = 0
    val target = column - 1
    while (offset < end && visual < target) {
      visual = if (text[offset] == '\t') (visual / TAB_SIZE + 1) * TAB_SIZE else visual + 1
      offset++
    }
    return offset
  }

  internal fun moveCaret(offset: Int) {
    editor.selectionModel.removeSelection()
    editor.caretModel.moveToOffset(offset)
  }
}
