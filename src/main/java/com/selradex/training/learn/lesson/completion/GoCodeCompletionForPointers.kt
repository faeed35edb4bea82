/*
 * Runs an interactive Go lesson on smart type completion with pointers. It loads a sample with two
 * gaps: a bare return in createUser and an empty grantAdmin call. Two tasks then place the caret
 * at each gap, show a bundled hint, and pass when a completion item is chosen and the expected
 * code appears.
 */
package com.selradex.training.learn.lesson.completion

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import org.intellij.lang.annotations.Language
import training.dsl.LessonContext
import training.dsl.TaskRuntimeContext
import training.dsl.parseLessonSample

class GoCodeCompletionForPointers :
  GoLesson("Smart type completion and pointers", GoLessonsBundle.message("go.smart.type.completion.and.pointers.lesson.name")) {
  @Language("go")
  private val sample = parseLessonSample("""
     package main
     
     import (
     	"fmt"
     )
     
     func createUser(name string, role string) *User {
     	newUser := User{
     		name:   name,
     		access: role,
     	}
     	return 
     }
     
     func grantAdmin(a *User) {
     	a.access = "admin"
     }
     
     func main() {
     	user := createUser("John", "user")
     	createUserPointer := &user
     	grantAdmin()
     	fmt.Println(user.name, "is", user.access)
     }

     type User struct {
     	name   string
     	access string
     }
    """.trimIndent())

  /**
   * Searches the whole document as plain text, so a match anywhere counts, wherever it was typed.
   */
  private fun TaskRuntimeContext.checkStringExists(text: String): Boolean {
    val document = this.editor.document
    val textToCheck = document.text
    if (textToCheck.contains(text)) {
      return true
    }
    return false
  }

  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(sample)

    task {
      caret(12, 12)
      text(GoLessonsBundle.message("go.smart.type.completion.and.pointers.first.task", code("newUser"), code("createUser"), action("SmartTypeCompletion"), code("&newUser")))
      // The check runs only when a lookup item is chosen, so typing the text by hand does not pass
      // the task.
      trigger("EditorChooseLookupItem") {
        checkStringExists("return &newUser")
      }
    }

    task {
      caret(22, 16)
      text(GoLessonsBundle.message("go.smart.type.completion.and.pointers.second.task", action("SmartTypeCompletion"), code("*createUserPointer")))
      trigger("EditorChooseLookupItem") {
        checkStringExists("grantAdmin(*createUserPointer)")
      }
    }
  }
}
