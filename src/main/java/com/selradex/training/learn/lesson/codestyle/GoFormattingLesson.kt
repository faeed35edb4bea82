/*
 * Defines a lesson that loads a Go sample and walks the learner through three actions in order:
 * reformat a selection, clear the selection, then reformat the whole file.
 */
package com.selradex.training.learn.lesson.codestyle

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import training.dsl.LessonContext

internal class GoFormattingLesson : GoLesson(
  "GopherCon.CodeFormatting",
  GoLessonsBundle.message("go.formatting.lesson.name")) {

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(loadSample("CodeFormatting.go.sample"))

    select(10, 1, 11, 33)
    actionTask("ReformatCode") { GoLessonsBundle.message("go.formatting.reformat.selection", action(it)) }

    actionTask("EditorEscape") { GoLessonsBundle.message("go.formatting.clear.selection", action(it)) }
    actionTask("ReformatCode") { GoLessonsBundle.message("go.formatting.whole.file", action(it)) }
  }

  override val suitableTips = listOf("tips_go_ReformatCode");
}
