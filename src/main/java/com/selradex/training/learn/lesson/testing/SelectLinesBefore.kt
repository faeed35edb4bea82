/*
 * Sets a selection by character offsets, which are valid only for the sample text as it stands.
 */
package com.selradex.training.learn.lesson.testing

import training.dsl.TaskRuntimeContext

object SelectLinesBefore : (TaskRuntimeContext) -> Unit {

    override fun invoke(taskRuntimeContext: TaskRuntimeContext) {
        taskRuntimeContext.editor.selectionModel.setSelection(272, 321)
    }
}
