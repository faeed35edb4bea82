/*
 * Defines a lesson that loads a Go sample and has one task, which waits for the learner to run
 * GoFmtFileAction and names the go fmt command in its text.
 */
package com.selradex.training.learn.lesson.codestyle

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import training.dsl.LessonContext

class GoRunningGoFmtLesson : GoLesson(
  "GopherCon.GoFmt",
  GoLessonsBundle.message("go.fmt.lesson.name")) {
  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(loadSample("GoFmt.go.sample"))

    actionTask("GoFmtFileAction") { GoLessonsBundle.message("go.fmt.task", code("go fmt"), action(it)) }

  }

  override val suitableTips = listOf("tips_go_gofmt_on_code_reformatting");

}
