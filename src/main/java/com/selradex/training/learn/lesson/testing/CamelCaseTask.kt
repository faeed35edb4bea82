/*
 * Lesson step that places the caret in the Testmultiply test, explains the Go TestXxx naming rule
 * and asks the learner to apply the rename intention.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import com.intellij.codeInsight.CodeInsightBundle
import training.dsl.TaskContext

object CamelCaseTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        taskContext.caret(33, 12)

        taskContext.text(
            GoLessonsBundle.message(
                "go.fixing.test.fix.camelcase",
                "https://golang.org/pkg/testing/",
                taskContext.code("testing"),
                taskContext.code("func TestXxx(*testing.T)"),
                taskContext.code("Testmultiply"),
                taskContext.action("ShowIntentionActions"),
                taskContext.strong(CodeInsightBundle.message("rename.named.element.text", "Testmultiply", "TestMultiply"))
            )
        )

        // Completes when intentions are invoked and the document then contains the TestMultiply
        // signature, so renaming by typing alone does not finish the step.
        taskContext.trigger("ShowIntentionActions", TestFuncTriggerCheck)
    }

}
