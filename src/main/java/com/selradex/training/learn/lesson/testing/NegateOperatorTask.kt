/*
 * Lesson step that sets the caret in the renamed TestMultiply and asks for the Negate '==' to '!='
 * intention. Its message names the intention, quick-implementation and Enter shortcuts.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

object NegateOperatorTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        taskContext.caret(34, 36)

        taskContext.text(GoLessonsBundle.message(
            "go.fixing.test.negate",
            taskContext.code("TestMultiply"),
            taskContext.action("ShowIntentionActions"),
            taskContext.code("Negate '==' to '!='"),

            taskContext.action("QuickImplementations"),
            taskContext.code("Negate '==' to '!='"),

            taskContext.action("EditorEnter")
        ))

        // Completes once intentions run and the condition reads != without the leading negation.
        taskContext.trigger("ShowIntentionActions", NegateOperatorTriggerCheck)
    }

}
