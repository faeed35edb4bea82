/*
 * Defines a Go lesson on extracting a variable from an error-returning call. It loads a sample and
 * introduces the `err` and `ctx` names. It then runs IntroduceVariable at a fixed caret and
 * finishes when `main` holds an `err := ` statement.
 */
package com.selradex.training.learn.lesson.errorhandling

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.selradex.training.learn.lesson.findFunction
import com.selradex.training.learn.lesson.getGoFile
import training.dsl.LessonContext
import training.dsl.LessonUtil

class GoBetterNamesForErrorVariablesLesson : GoLesson("Goland2019.3.ExtractVariableWithError",
                                                      GoLessonsBundle.message("go.improve.names.lesson.name")) {
  override val lessonContent: LessonContext.() -> Unit = { // (LessonContext).() -> Unit
    // this - context of Lesson

    prepareSample(loadSample("ExtractVariableWithError.go.sample"))

    text(GoLessonsBundle.message("go.improve.names.intro", code("err"), code("ctx")))

    actionTask("IntroduceVariable") {
      caret(8, 5)
      // The lambda's last expression is the task text, and `it` is the action id rendered through
      // `action(it)`.
      GoLessonsBundle.message("go.improve.names.introduce.variable", code("greet"), action(it))
    }

    task {
      text(GoLessonsBundle.message("go.improve.names.apply.fix", LessonUtil.rawEnter(), code("err")))
      stateCheck {
        val goFile = getGoFile(this)
        val f = goFile?.let { findFunction(it, "main") }
        // Any statement in main's block that starts with `err := ` passes. A missing file,
        // function, block or statement list makes the chain null, which the Elvis operator turns
        // into false.
        f?.block?.statementList?.any { it.text.startsWith("err := ") } ?: false
      }
    }
  }
}
