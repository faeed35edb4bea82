/*
 * Defines a lesson that shows how pressing completion twice on a string literal offers functions
 * that take the literal as an argument. The first task passes after two completion calls in a row.
 * The second task passes only when the main function's body contains the rewritten call.
 */
package com.selradex.training.learn.lesson.completion

import com.selradex.psi.GoBlock
import com.selradex.psi.GoFile
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.intellij.psi.PsiDocumentManager
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.LessonSample
import training.dsl.parseLessonSample

class GoMethodLikeFunctionCompletionLesson : GoLesson("Code completion for functions", GoLessonsBundle.message("go.completion.for.functions.lesson.name")) {

  /**
   * The <caret> marker sets where the caret starts and is removed from the text.
   */
  @Language("go")
  val sample: LessonSample = parseLessonSample("""
    package main
    
    func main() {
    	"/hello/world".<caret>
    }
    
    """.trimIndent())

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(sample)

    task {
      text(GoLessonsBundle.message("go.completion.for.functions.press.twice", action("CodeCompletion")))
      // Both actions must happen, one after the other, for this step to complete.
      triggers("CodeCompletion", "CodeCompletion")
    }

    task {
      text(GoLessonsBundle.message("go.completion.for.functions.choose.item", code("Split(path string)"), action("EditorEnter")))
      trigger("EditorChooseLookupItem") {
        // Each missing PSI piece returns false, so the task stays incomplete instead of throwing.
        val file = (PsiDocumentManager.getInstance(project).getPsiFile(editor.document) as? GoFile) ?: return@trigger false
        val functionMain = file.getFunctions().find { it.name == "main" } ?: return@trigger false
        val block: GoBlock = functionMain.block ?: return@trigger false
        // Compares the full statement text exactly, so any spacing difference keeps the task
        // incomplete.
        return@trigger block.statementList.any { it.text == "path.Split(\"/hello/world\")" }
      }
    }
  }

  override val suitableTips: List<String> = listOf("SecondBasicClassNameCompletion")
}
