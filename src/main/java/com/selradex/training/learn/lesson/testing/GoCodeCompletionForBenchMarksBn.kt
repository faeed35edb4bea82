/*
 * Defines an interactive Go lesson that loads a benchmark sample and teaches two completion steps
 * in order. Each action task places the caret, then waits for a lookup item choice that puts the
 * expected text in the document. Both checks search the whole document text for an exact
 * substring.
 */
package com.selradex.training.learn.lesson.testing

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.LessonSample
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

@Suppress("IdentifierGrammar")
class GoCodeCompletionForBenchMarksBn : GoLesson(
  "code_completion_for_benchmarks_bn",
  GoLessonsBundle.message("go.code.completion.for.benchmarks.bn.name")
) {

  @Language("go")
  private val sample: LessonSample = parseLessonSample(
    """package main

import "testing"

func BenchmarkNew(b *testing.B) {
    
}

"""
  )


  override val lessonContent: LessonContext.() -> Unit = {
    fun checkStringExists(taskContext: TaskRuntimeContext, string: String): Boolean {
      // The match is exact, so any change in spacing or naming breaks the check.
      return taskContext.editor.document.text.contains(string)
    }

    prepareSample(sample)

    actionTask("EditorChooseLookupItem") {
      caret(6, 5)
      trigger("EditorChooseLookupItem") { checkStringExists(this, "for i := 0; i < b.N; i++ {") }
      GoLessonsBundle.message("go.code.completion.for.benchmarks.bn.for.loop", code("for"), code("b.N"), code("for i := 0; i < b.N; i++ {...}"))
    }

    actionTask("EditorChooseLookupItem") {
      caret(11, 1)
      trigger("EditorChooseLookupItem") { checkStringExists(this, "func BenchmarkName(b *testing.B) {") }
      GoLessonsBundle.message("go.code.completion.for.benchmarks.bn.create.bench", code("bench"))
    }
  }

  /**
   * The _test.go suffix is what Go needs to treat this file as a test file.
   */
  override val fileName: String = "main_test.go"
  override val suitableTips = listOf("completion_for_benchmarks_and_tests")
}
