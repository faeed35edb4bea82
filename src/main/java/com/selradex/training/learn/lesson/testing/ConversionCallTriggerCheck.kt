/*
 * Passes once the Println line wraps result in strconv.Itoa instead of string().
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object ConversionCallTriggerCheck : (TaskRuntimeContext) -> Boolean {
    override fun invoke(context: TaskRuntimeContext) =
        CheckStringExists(context,"fmt.Println(strconv.Itoa(result))")
}
