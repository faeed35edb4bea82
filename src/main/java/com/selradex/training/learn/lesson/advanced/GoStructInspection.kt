/*
 * Defines an interactive lesson built on a Go sample whose User struct gives OddString the same
 * json tag as LastName. The lesson runs two steps in order: jump to the next reported problem,
 * then delete the offending line. Each step advances only when its expected action fires, and the
 * second also checks the editor text.
 */
package com.selradex.training.learn.lesson.advanced

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

class GoStructInspection : GoLesson("Struct inspections", GoLessonsBundle.message("go.struct.inspections.lesson.name")) {
  /**
   * OddString repeats the lastname tag, which gives the editor a struct tag warning to jump to.
   */
  @Language("go")
  private val sample = parseLessonSample("""
    package main

    import (
    	"encoding/json"
    	"fmt"
    	"log"
    	"os"
    	"time"
    )

    type User struct {
    	FirstName string    `json:"firstname"`
    	LastName  string    `json:"lastname"`
    	OddString string    `json:"lastname"`
    	Password  string    `json:"password"`
    	IsAdmin   bool      `json:"isAdmin"`
    	CreatedAt time.Time `json:"createdAt"`
    }

    func main() {
    	u := &User{
    		FirstName: "John",
    		LastName:  "Smith",
    		Password:  "myPassword",
    		IsAdmin:   true,
    		CreatedAt: time.Now(),
    	}
    	output := createJSON(u)
    	printJSON(output)
    }

    //Prints JSON received from the createJSON function
    func printJSON(output []byte) {
    	fmt.Println(string(output))
    }

    //Generates JSON
    func createJSON(u *User) []byte {
    	output, err := json.MarshalIndent(u, "", "  ")
    	if err != nil {
    		log.Println(err)
    		os.Exit(1)
    	}
    	return output
    }
  """.trimIndent())

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(sample)

    fun TaskRuntimeContext.checkStringExists(string: String): Boolean = editor.document.text.contains(string)

    actionTask("GotoNextError") {
      // Starts at the top of the document so the jump searches forward through the whole sample.
      caret(0, 0)
      GoLessonsBundle.message("go.struct.inspections.jump.to.warning", "https://pkg.go.dev/reflect#StructTag", code("OddString"), action(it))
    }

    task("EditorDeleteLine") {
      // Row 14 of the sample is the OddString field, so deleting the caret's line there removes
      // it.
      caret(14, 10)
      text(GoLessonsBundle.message("go.struct.inspections.delete.line", code("LastName"), code("OddString"), action(it)))
      trigger(it) {
        // Passes only when LastName is directly followed by Password inside an otherwise unchanged
        // struct, which holds once the OddString line is gone.
        checkStringExists(
          "\n\tFirstName string    `json:\"firstname\"`\n\tLastName  string    `json:\"lastname\"`\n\tPassword  string    `json:\"password\"`\n\tIsAdmin   bool      `json:\"isAdmin\"`\n\tCreatedAt time.Time `json:\"createdAt\"`\n"
        )
      }
    }
  }
}
