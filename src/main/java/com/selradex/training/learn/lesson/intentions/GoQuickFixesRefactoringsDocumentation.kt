/*
 * Loads a small Go program into the editor and walks the learner through a fixed sequence of
 * tasks: turning a Println call into Printf, creating a missing variable, renaming a function,
 * extracting a method and opening external documentation. Each task places the caret or a
 * selection, shows a localized instruction, and finishes when the named action fires and a check
 * on the editor text passes. Later checks expect the edits made by earlier tasks, so the tasks
 * only pass in the order they are declared.
 */
package com.selradex.training.learn.lesson.intentions

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.intellij.codeInspection.CommonQuickFixBundle
import com.intellij.psi.PsiDocumentManager
import com.intellij.refactoring.RefactoringBundle
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.LessonSample
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

/**
 * The first constructor argument is the lesson's id string and the second its localized display
 * name.
 */
class GoQuickFixesRefactoringsDocumentation : GoLesson("Quick-fixes, refactorings, and external documentation",
                                                                                                 GoLessonsBundle.message("go.quick.fix.refactorings.lesson.name")) {
    /**
     * The starting code has two problems that the first two tasks fix: main assigns to root
     * without declaring it, and it passes a format verb to Println.
     */
    @Language("go")
    private val sample: LessonSample = parseLessonSample("""
                        package main
                        
                        import (
                        	"fmt"
                        	"math"
                        )
                        func squareroot(number float64) (float64, error) {
                        	if number < 0 {
                        		return 0, fmt.Errorf("Enter a positive number")
                        	}
                        	return math.Sqrt(number), nil
                        }
                        
                        func main() {
                        	var err error
                        	root, err = squareroot(4)
                        	if err != nil {
                        		fmt.Println(err)
                        	} else {
                        		fmt.Println("%0.3f", root)
                        	}
                        }
                    """.trimIndent())

      /**
       * Tasks run in declaration order, and each one starts from the document the previous task
       * left behind.
       */
      override val lessonContent: LessonContext.() -> Unit = {
              prepareSample(sample)

              fun checkStringExists(taskContext: TaskRuntimeContext, string: String): Boolean {
                  val editor = taskContext.editor
                  val document = editor.document
                  val text = document.text
                  // A plain substring search over the whole document, so the expected line passes
                  // wherever it appears.
                  return text.contains(string)
              }

              task("ShowIntentionActions") {
                  caret(20, 22)
                  text(GoLessonsBundle.message("go.quick.fix.refactorings.change.to.formatting",
                                               code("Println"), code("Printf"), code("%0.3f"), action(it),
                                               strong(GoBundle.message("go.fix.convert.to.format.function.text", "fmt.Println"))))
                  trigger(it) {
                      // The expected line ends the format string with an escaped newline, so the
                      // check passes only once the converted call includes that newline.
                      checkStringExists(this, "\t\tfmt.Printf(\"%0.3f\\n\", root)")
                  }
              }

              task {
                  caret(16, 7)
                  text(GoLessonsBundle.message("go.quick.fix.refactorings.create.variable",
                                               code("="), code("err"), code("root"), action("ShowIntentionActions"),
                                               strong(
                                                   CommonQuickFixBundle.message("fix.create.title.x", GoBundle.message("go.terms.variable"), "root")),
                                               strong(GoBundle.message("go.init.with.zero.value"))))
                  // Fires when an item is chosen from a popup list, and passes once a float64
                  // declaration of root is in the document.
                  trigger("EditorChooseLookupItem") {
                      checkStringExists(this, "\tvar root float64")
                  }
              }

              // Compares the body text of the named function in the current Go file with the expected state
              fun checkState(taskContext: TaskRuntimeContext, state: String, functionName: String): Boolean {
                  val project = taskContext.project
                  val document = taskContext.editor.document
                  val documentManager = PsiDocumentManager.getInstance(project)
                  val file = documentManager.getPsiFile(document)
                  // Any null along the chain, such as a non-Go file or no function with that name,
                  // makes the comparison false. Otherwise the block text must match exactly,
                  // including tabs and braces.
                  return (file as? GoFile)?.functions?.find { it.name == functionName }?.block?.text == state
              }

              task("ShowIntentionActions") {
                  caret(7, 6)
                  text(GoLessonsBundle.message("go.quick.fix.refactorings.rename",
                                               code("get"), code("squareroot"), code("getsquareroot"), action(it),
                                               strong(RefactoringBundle.message("suggested.refactoring.rename.intention.text", "squareroot", "getsquareroot"))))
                  trigger(it) {
                      // The expected main body includes the Printf line and the root declaration
                      // from the two earlier tasks, as well as the renamed call.
                      checkState(this, "{\n" +
                                       "\tvar err error\n" +
                                       "\tvar root float64\n" +
                                       "\troot, err = getsquareroot(4)\n" +
                                       "\tif err != nil {\n" +
                                       "\t\tfmt.Println(err)\n" +
                                       "\t} else {\n" +
                                       "\t\tfmt.Printf(\"%0.3f\\n\", root)\n" +
                                       "\t}\n" +
                                       "}", "main")
                  }
              }

              task("ExtractMethod") {
                  before {
                      // These are raw character offsets into the document as it stands at this
                      // point. Any change to the sample or to the earlier edits moves the text
                      // they select.
                      editor.selectionModel.setSelection(275, 353)
                  }
                  text(GoLessonsBundle.message("go.quick.fix.refactorings.extract.method", action("ExtractMethod")))
                  trigger("ExtractMethod") {
                      // Passes only when the extracted function is named funcName and its body is
                      // exactly this if/else block.
                      checkState(this, "{\n" +
                                       "\tif err != nil {\n" +
                                       "\t\tfmt.Println(err)\n" +
                                       "\t} else {\n" +
                                       "\t\tfmt.Printf(\"%0.3f\\n\", root)\n" +
                                       "\t}\n" +
                                       "}", "funcName")
                  }
              }

              task("ExternalJavaDoc", GoQuickFixesRefactoringsDocumentationLessonContentClosure1x7)
          }
}
