/*
 * Builds the JSON lesson step that has the user add an `xml` key to struct tags through the
 * intention popup. The step completes when the tag text `xml:"gender"` followed by a backtick is
 * found.
 */
package com.selradex.training.learn.lesson.editing

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import training.dsl.TaskContext
import training.util.isToStringContains

internal object GoWorkingWithJsonLessonContentClosure1x9 : ((TaskContext, String) -> Unit) {
  override fun invoke(it: TaskContext, sample: String) {
    it.text(GoLessonsBundle.message("go.working.with.json.add.key.to.tags",
                                    it.action("ShowIntentionActions"), it.strong(GoBundle.message("go.intention.add.tag.key")), it.code("xml")))
    it.triggerByListItemAndHighlight(true, false) { ui ->
      val itemToClick = GoBundle.message("go.intention.add.tag.key")
      // Matching uses the localized intention name, so it follows the active language bundle.
      ui.isToStringContains(itemToClick)
    }
    it.stateCheck { GoWorkingWithJsonLessonContentClosure1x1(this, "xml:\"gender\"`") }
  }
}
