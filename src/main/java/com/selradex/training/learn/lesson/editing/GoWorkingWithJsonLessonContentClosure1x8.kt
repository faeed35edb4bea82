/*
 * Builds one step of the JSON tags lesson. It shows a localized hint about `omitempty` and the
 * intention popup, and highlights the matching intention list item. The step completes once the
 * state check sees `firstName,omitempty`.
 */
package com.selradex.training.learn.lesson.editing

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext
import training.util.isToStringContains

internal object GoWorkingWithJsonLessonContentClosure1x8 : ((TaskContext, String) -> Unit) {
  override fun invoke(it: TaskContext, sample: String) {
    it.text(GoLessonsBundle.message("go.working.with.json.update.value.in.tags",
                                    it.code("omitempty"), it.action("ShowIntentionActions"), it.strong(GoBundle.message("go.intention.update.value.in.tags")),
                                    it.code(",omitempty")))
    it.triggerByListItemAndHighlight(true, false) { ui ->
      val itemToClick = GoBundle.message("go.intention.update.value.in.tags")
      // The list item is matched by checking that the UI component's string form contains the
      // localized intention name.
      ui.isToStringContains(itemToClick)
    }
    it.stateCheck { GoWorkingWithJsonLessonContentClosure1x1(this, "firstName,omitempty") }
  }
}
