/*
 * Passes when all five table rows end in '},', with the sample's newline and two-tab indentation
 * between them.
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object MultiCaretStateCheck : (TaskRuntimeContext) -> Boolean {
    override fun invoke(context: TaskRuntimeContext)
            = CheckStringExists(context, "{2, 4},\n\t\t{6, 12},\n\t\t{-2, -4},\n\t\t{9999, 19998},\n\t\t{3, 6},")
}
