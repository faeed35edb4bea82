/*
 * Moves the caret to the document start and shows the close-problems message with the Problems
 * window's name and shortcut.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

object CloseProblemsViewTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        taskContext.caret(0, 0)

        taskContext.text(GoLessonsBundle
                             .message("go.fixing.test.close.problems",
                                      taskContext.strong("Problems"),
                                      taskContext.strong("Problems"),
                                      taskContext.action("ActivateProblemsViewToolWindow")))

        // Completes on the same action that opened the view in ProblemsViewTask, with no state
        // check.
        taskContext.trigger("ActivateProblemsViewToolWindow")
    }
}
