/*
 * Runs a step-by-step editor lesson on a loaded sample: it copies one selected range, pastes it
 * over a wider one, then has the user name a struct, introduce a type and change the field-name
 * style in tags. Tasks run in the order declared. Each one waits for its action trigger and, where
 * given, a check that the editor text contains a given fragment. The selections and caret
 * positions set before a task decide where that task acts.
 */
package com.selradex.training.learn.lesson.editing

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import training.dsl.LessonContext
import training.dsl.TaskRuntimeContext
import training.util.isToStringContains

class GoWorkingWithJson :
  GoLesson("working_with_json_in_go", GoLessonsBundle.message("go.working.with.json.name")) {
  override val lessonContent: LessonContext.() -> Unit = {
    fun checkStringExists(taskRuntimeContext: TaskRuntimeContext, string: String): Boolean {
      return taskRuntimeContext.editor.document.text.contains(string)
    }
    prepareSample(loadSample("Working.with.json.sample"))
    select(5, 1, 19, 4)
    actionTask("EditorCopy") {
      GoLessonsBundle.message("go.working.with.json.copy", action(it))
    }
    select(3, 1, 21, 3)
    task("EditorPaste") {
      text(GoLessonsBundle.message("go.working.with.json.replace", action(
        it), strong(GoBundle.message("go.generate.type.from.json.dialog.title"))))
      // The paste step completes only once the text holds the email JSON tag.
      trigger("EditorPaste") { checkStringExists(this, "`json:\"email\"`") }
    }
    task {
      text(GoLessonsBundle.message("go.working.with.json.name.struct", code("User"),
                                   action("EditorEscape")))
      trigger("EditorEscape") { checkStringExists(this, "type User struct") }
    }
    caret(8, 18)
    task("Refactorings.QuickListPopupAction") {
      text(GoLessonsBundle.message("go.working.with.json.introduce.type", code("Location"),
                                   code("Users"), action("Refactorings.QuickListPopupAction"),
                                   strong(GoBundle.message("action.GoIntroduceTypeAction.text"))))
      // Completes when a list item whose toString contains the localized action text is chosen;
      // the stateCheck then requires a struct named L.
      triggerByListItemAndHighlight(true, false) {
        it.isToStringContains(GoBundle.message("action.GoIntroduceTypeAction.text"))
      }
      stateCheck {
        checkStringExists(this, "type L struct")
      }
    }
    task("EditorEscape") {
      text(GoLessonsBundle.message("go.working.with.json.name.struct", code("Location"),
                                   action("EditorEscape")))
      // The check expects a tab and two spaces between field name and type, so any other spacing
      // keeps the step from completing.
      trigger("EditorEscape") { checkStringExists(this, "\tLocation  Location `json:\"location\"`") }
    }
    caret(13, 25)
    task("ShowIntentionActions") {
      text(GoLessonsBundle.message("go.working.with.json.change.style", action("ShowIntentionActions"),
                                   strong(GoBundle.message("go.intention.change.field.name.style.in.tags")), code("fieldName")))
      triggerByListItemAndHighlight(true, false) {
        it.isToStringContains(GoBundle.message("go.intention.change.field.name.style.in.tags"))
      }
      stateCheck {
        checkStringExists(this, "firstName")
      }
    }
    caret(13, 25)
    task("ShowIntentionActions", GoWorkingWithJsonLessonContentClosure1x8)
    caret(13, 25)
    task("ShowIntentionActions", GoWorkingWithJsonLessonContentClosure1x9)
  }

  override val suitableTips = listOf("generating_go_struct_from_json")
}
