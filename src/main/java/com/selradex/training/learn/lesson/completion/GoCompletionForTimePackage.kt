/*
 * Defines a lesson in which the user builds a Go time layout string through four completion steps,
 * each adding the next part of the "Mon Jan 2 15:04:05 MST 2006" reference value (year, month,
 * hour, minute). Each actionTask places the caret, waits for a lookup item to be chosen, and then
 * checks the document for the expected text. Every check extends the previous one, so the tasks
 * must run in the order written.
 */
package com.selradex.training.learn.lesson.completion

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import training.dsl.LessonContext
import training.dsl.TaskRuntimeContext

class GoCompletionForTimePackage : GoLesson("code_completion_for_time_package",
                                            GoLessonsBundle.message("go.code.completion.for.time.package.name")) {

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(loadSample("Code.completion.for.time.package.sample"))
    fun TaskRuntimeContext.checkStringExists(string: String): Boolean {
      return editor.document.text.contains(string)
    }

    actionTask("EditorChooseLookupItem") {
      // Each later task moves the caret further right on the same line (27, 32, 35, 38) to follow
      // the text inserted so far.
      caret(9, 27)
      trigger("EditorChooseLookupItem") {
        checkStringExists("(\"2006- :\", \"2020-12 12:30\")")
      }
      GoLessonsBundle.message("go.code.completion.for.time.package.year", code("time"),
                              code("Mon Jan 2 15:04:05 MST 2006"), action("CodeCompletion"), code("YYYY"), code("hh:mm"), code("15:04"))
    }

    actionTask("EditorChooseLookupItem") {
      caret(9, 32)
      trigger("EditorChooseLookupItem") {
        checkStringExists("(\"2006-01 :\", \"2020-12 12:30\")")
      }
      GoLessonsBundle.message("go.code.completion.for.time.package.month", action("CodeCompletion"), code("MM"))
    }

    actionTask("EditorChooseLookupItem") {
      caret(9, 35)
      trigger("EditorChooseLookupItem") {
        // Go layouts write the hour as 15, not hh, so the check expects "15:" after "2006-01 ".
        checkStringExists("(\"2006-01 15:\", \"2020-12 12:30\")")
      }
      GoLessonsBundle.message("go.code.completion.for.time.package.hour", code("hh"))
    }

    actionTask("EditorChooseLookupItem") {
      caret(9, 38)
      trigger("EditorChooseLookupItem") {
        checkStringExists("(\"2006-01 15:04\", \"2020-12 12:30\")")
      }
      GoLessonsBundle.message("go.code.completion.for.time.package.minute", code("mm"))
    }
  }

  override val suitableTips = listOf("completion_for_the_time_package")
}
