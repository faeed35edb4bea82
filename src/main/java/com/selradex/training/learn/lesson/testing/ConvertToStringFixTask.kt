/*
 * Lesson step that places the caret at a fixed line and column and asks for the intention that
 * converts the int with strconv.Itoa.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

object ConvertToStringFixTask : (TaskContext) -> Unit {

    override fun invoke(taskContext: TaskContext) {
        // The line and column are tied to the sample's layout, so editing the sample text can move
        // the caret off the intended call.
        taskContext.caret(10, 27)

        taskContext.text(GoLessonsBundle
                             .message("go.fixing.test.fix.string.conversion",
                                      taskContext.code("string"),
                                      taskContext.code("Itoa"),
                                      taskContext.code("strconv"),
                                      taskContext.action("ShowIntentionActions"),
                                      taskContext.strong(GoBundle.message("go.fix.convert.int.to.string.using.conversion.call", "strconv.Itoa(result)"))))

        // Completes when intentions run and ConversionCallTriggerCheck sees the converted Println.
        taskContext.trigger("ShowIntentionActions", ConversionCallTriggerCheck)
    }

}
