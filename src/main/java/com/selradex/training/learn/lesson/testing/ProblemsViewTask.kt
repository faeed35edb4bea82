/*
 * First lesson step: moves the caret to the document start and asks the learner to open the
 * Problems tool window, using the IDE's own localized title.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import com.intellij.ide.IdeBundle
import training.dsl.TaskContext

object ProblemsViewTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        taskContext.caret(0, 0)

        taskContext.text(GoLessonsBundle
                             .message("go.fixing.test.open.problems.toolwindow",
                                      taskContext.strong(IdeBundle.message("toolwindow.stripe.Problems_View")),
                                      taskContext.action("ActivateProblemsViewToolWindow")))

        // Completes on the activate action alone.
        taskContext.trigger("ActivateProblemsViewToolWindow")
    }
}
