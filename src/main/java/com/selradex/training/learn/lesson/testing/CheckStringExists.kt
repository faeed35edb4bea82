/*
 * Shared check for the lesson steps: a case-sensitive substring search over the whole editor
 * document, so a match anywhere counts.
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object CheckStringExists : (TaskRuntimeContext, String) -> Boolean {

    override fun invoke(taskRuntimeContext: TaskRuntimeContext, string: String): Boolean {
        return taskRuntimeContext.editor.document.text.contains(string)
    }
}
