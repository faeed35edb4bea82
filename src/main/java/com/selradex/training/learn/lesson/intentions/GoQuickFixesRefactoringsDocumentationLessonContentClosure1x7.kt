/*
 * Builds one lesson step that places the caret, tells the user about external documentation, and
 * waits for the given action.
 */
package com.selradex.training.learn.lesson.intentions

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

internal object GoQuickFixesRefactoringsDocumentationLessonContentClosure1x7 : (TaskContext, String) -> Unit {
  override fun invoke(task: TaskContext, actionId: String) = with(task) {
    caret(10, 26)
    text(GoLessonsBundle.message("go.quick.fix.refactorings.external.doc", code("Errorf"), action(actionId), "<a href=\"https://pkg.go.dev/\">pkg.go.dev</a>"))

    // The step completes only when the user runs the same action named in the text above.
    trigger(actionId)
  }
}
