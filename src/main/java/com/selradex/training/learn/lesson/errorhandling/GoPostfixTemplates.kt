/*
 * Defines an interactive lesson that teaches four Go postfix templates on a prepared sample file.
 * Each task places the caret and shows a bundled message. A task completes only when a lookup item
 * is chosen and the target function's body then exactly matches an expected text. The tasks must
 * run in order, because each expected body includes earlier edits and later caret positions assume
 * the lines that earlier expansions inserted.
 */
package com.selradex.training.learn.lesson.errorhandling

import com.selradex.psi.GoFile
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.intellij.psi.PsiDocumentManager
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.LessonUtil
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

internal class GoPostfixTemplates : GoLesson(
  "Postfix templates (nn, panic, rr, and return)",
  GoLessonsBundle.message("go.postfix.templates.lesson.name")
) {

  /**
   * The tasks' caret coordinates depend on this sample's line layout, so editing the sample means
   * recomputing them.
   */
  @Language("go")
  private val sample = parseLessonSample("""
    package main
    
    import (
    	"os"
    )
    
    func read(file *os.File, data []byte) int {
    	file.Write(data).
    	1.
    }
    
    func main() {
    	data := make([]byte, 100)
    	message := "Error"
    	file, err := os.Open("example.txt")
        err.
    	read(file, data)
    }""".trimIndent())

  override val lessonContent: LessonContext.() -> Unit = {

    // Compares the body of the named function in the current file with the expected text
    fun checkState(context: TaskRuntimeContext, state: String, functionName: String): Boolean {
      val psiDocumentManager = PsiDocumentManager.getInstance(context.project)
      // Returns false if the document has no PSI or is not a Go file, so the trigger keeps waiting
      // instead of failing.
      val psiFile = psiDocumentManager.getPsiFile(context.editor.document) as? GoFile ?: return false
      val mainFunction = psiFile.functions.find { it.name == functionName } ?: return false
      val functionBody = mainFunction.block ?: return false
      // Compares raw text, so whitespace and tab indentation in the expected strings must match
      // the expansion output exactly.
      return functionBody.text == state
    }

    prepareSample(sample)

    task {
      caret(16, 9)
      text(GoLessonsBundle.message("go.postfix.completion.intro", "https://docs.example/help/go/auto-completing-code.html#custom_postfix_templates"))
      text(GoLessonsBundle.message("go.postfix.templates.nn", code("nn"), strong("nn")))
      trigger("EditorChooseLookupItem") { checkState(this,
                                                     """{
	data := make([]byte, 100)
	message := "Error"
	file, err := os.Open("example.txt")
	if err != nil {
		
	}
	read(file, data)
}""".trimIndent(),
                                                     "main")
      }
    }

    task {
      caret(17, 9)
      text(GoLessonsBundle.message("go.postfix.templates.choose.item", code("message.panic"), strong("panic")))
      trigger("EditorChooseLookupItem") {
       checkState(this,
                  """{
	data := make([]byte, 100)
	message := "Error"
	file, err := os.Open("example.txt")
	if err != nil {
		panic(message)
	}
	read(file, data)
}""".trimIndent(), "main")
      }
    }

    task {
      caret(8, 22)
      text(GoLessonsBundle.message("go.postfix.templates.rr", strong("rr"), code("nil"), code("rr"), LessonUtil.rawEnter()))
      trigger("EditorChooseLookupItem") {
        checkState(this, """{
	if _, err := file.Write(data); err != nil {
		return 0
	}
	1.
}""", "read")
      }
    }

    task {
      caret(11, 7)
      text(GoLessonsBundle.message("go.postfix.templates.return", code("return"), strong("return")))
      trigger("EditorChooseLookupItem") {
        checkState(this, """{
	if _, err := file.Write(data); err != nil {
		return 0
	}
	return 1
}""", "read")
      }
    }
  }

  override val suitableTips = listOf("tips_go_RREandRRVPostfixCompletion")
}
