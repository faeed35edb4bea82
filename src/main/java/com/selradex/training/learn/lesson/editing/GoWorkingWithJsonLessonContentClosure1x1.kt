package com.selradex.training.learn.lesson.editing

import training.dsl.TaskRuntimeContext

/**
 * State check of the JSON lesson's tag steps: true once the file holds the text anywhere.
 */
internal object GoWorkingWithJsonLessonContentClosure1x1 : (TaskRuntimeContext, String) -> Boolean {
  override fun invoke(context: TaskRuntimeContext, text: String): Boolean = context.editor.document.text.contains(text)
}
