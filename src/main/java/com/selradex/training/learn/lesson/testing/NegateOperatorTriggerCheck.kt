/*
 * Passes once the test condition uses != and has no surrounding !( ).
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object NegateOperatorTriggerCheck : (TaskRuntimeContext) -> Boolean {
    override fun invoke(context: TaskRuntimeContext) = CheckStringExists(context, "if CalculateMultiplyByTwo(0) != 0 {")
}
