/*
 * Defines a two-step smart type completion lesson on a Go sample that has an empty type assertion
 * and an empty switch case. The first step fills the assertion in isInteger with Number, and the
 * second fills the blank case in checkType with Line. Each step ends when a lookup item is chosen
 * and the document then contains the expected text.
 */
package com.selradex.training.learn.lesson.advanced

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

class GoTypeAssertionsAndSwitchCases : GoLesson("Smart type completion for type assertions and switch constructions",
                                                GoLessonsBundle.message("go.smart.type.completion.special.cases.lesson.name")) {
  /**
   * The learner fills the v.() assertion and the bare case label, and the Line and Number types
   * are what completion should offer there.
   */
  @Language("go")
  private val sample = parseLessonSample("""
    package main

    import "fmt"

    func checkType(v interface{}) {
    	switch v := v.(type) {
    	case Number:
    		fmt.Printf("%v is an integer.\n", v.value)
    	case bool:
    		fmt.Printf("%v is a boolean.\n", v)
    	case :
    		fmt.Printf("A %v is a word.\n", v.value)
    	default:
    		fmt.Printf("The type of v is unknown.\n")
    	}
    }

    func isInteger(v interface{}) {
    	fmt.Printf("%v is the answer.\n", v.().value)
    }

    func main() {
    	newObject := Line{value: "bird"}
    	newNumber := Number{value: 42}
    	isInteger(newNumber)
    	checkType(newObject)
    }

    type Line struct {
    	value string
    }

    type Number struct {
    	value int
    }
  """.trimIndent())

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(sample)

    fun TaskRuntimeContext.checkStringExists(string: String): Boolean = editor.document.text.contains(string)

    task {
      caret(19, 42)
      text(GoLessonsBundle.message("go.smart.type.completion.special.cases.number",
                                   code("isInteger"), code("Number"), code("v"), action("SmartTypeCompletion"), code("Number")))
      // The check matches the whole rewritten line, so choosing any type other than Number leaves
      // the step unfinished.
      trigger("EditorChooseLookupItem") { checkStringExists("fmt.Printf(\"%v is the answer.\\n\", v.(Number).value)") }
    }
    task {
      // Row 11 of the sample is the empty case label inside the type switch.
      caret(11, 10)
      text(GoLessonsBundle.message("go.smart.type.completion.special.cases.line",
                                   code("isInteger"), code("interface conversion"), action("SmartTypeCompletion"), code("Line")))
      trigger("EditorChooseLookupItem") { checkStringExists("case Line:") }
    }
  }
}
