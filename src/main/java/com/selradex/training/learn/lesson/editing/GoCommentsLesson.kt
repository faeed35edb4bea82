/*
 * Defines a Go lesson on commenting code: it loads a sample, has the user comment and then
 * uncomment one line, then selects a range for a block comment.
 */
package com.selradex.training.learn.lesson.editing

import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import training.dsl.LessonContext

class GoCommentsLesson : GoLesson("EditorBasics.CommentLine", GoLessonsBundle.message("go.comments.lesson.name")) {
  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(loadSample("Comment.go.sample"))

    actionTask("CommentByLineComment") {
      caret(10, 5)
      GoLessonsBundle.message("go.comments.comment.one.line", action(it))
    }

    actionTask("CommentByLineComment") {
      // The caret is at the same spot as in the first task, so this repeated line-comment action
      // removes the comment just added.
      caret(10, 5)
      GoLessonsBundle.message("go.comments.uncomment.line", action(it))
    }

    select(10, 5, 12, 17)
    actionTask("CommentByBlockComment") {
      GoLessonsBundle.message("go.comments.comment.block", action(it))
    }
  }

  override val suitableTips = listOf("CommentLine")
}
