/*
 * Lesson step that preselects a fixed text range through SelectLinesBefore and asks for one caret
 * per selected line. The learner then types '},' once, and the step finishes when
 * MultiCaretStateCheck finds the result.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

object MultiCaretTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        taskContext.before(SelectLinesBefore)

        taskContext.text(GoLessonsBundle.message("go.fixing.test.use.multicursors",
                                                 taskContext.action("EditorAddCaretPerSelectedLine"),
                                                 taskContext.code("},")
        ))

        taskContext.stateCheck(MultiCaretStateCheck)
    }

}
