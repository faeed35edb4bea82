/*
 * Shows an instruction to filter goroutines by the given word. The step completes when the focused
 * text field holds that word, ignoring spaces and case.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext

internal class GoDumpGoroutinesLessonContentClosure1x7(private val closure: GoDumpGoroutinesLessonContentClosure) : (TaskContext, String) -> Unit {
  override fun invoke(task: TaskContext, word: String): Unit = task.run {
    text(GoLessonsBundle.message("go.dump.goroutines.filter.goroutines", strong("Filter"), code(word)))

    // For example, a field containing "Main Go" matches the word "maingo".
    stateCheck {
      with(closure.lesson) { this@stateCheck.checkWordInTextField(word) }
    }
  }
}
