/*
 * Passes once the test function signature reads TestMultiply, the capitalised name that Go's test
 * runner needs.
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object TestFuncTriggerCheck : (TaskRuntimeContext) -> Boolean {
    override fun invoke(context: TaskRuntimeContext)
            : Boolean = CheckStringExists(context, "func TestMultiply(t *testing.T) {")
}
