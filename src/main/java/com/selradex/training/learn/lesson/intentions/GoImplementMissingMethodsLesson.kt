/*
 * Builds an interactive Go lesson that loads a sample file and has the learner jump to the next
 * error, then apply the fix that implements missing methods. The first task watches for the
 * GotoNextError action. The second task watches the error tooltip's action row and checks the file
 * for a method named String.
 */
package com.selradex.training.learn.lesson.intentions

import com.selradex.i18n.GoBundle
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.selradex.training.learn.lesson.findMethod
import com.selradex.training.learn.lesson.getGoFile
import training.dsl.LessonContext
import training.dsl.LessonUtil
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

/**
 * The lesson about a common intention to implement all missing methods
 */
class GoImplementMissingMethodsLesson : GoLesson("GopherCon.ImplementMissingMethods", GoLessonsBundle.message("go.implement.missing.methods.lesson.name")) {
  /**
   * The tasks run in order, so the fix prompt appears only after the learner has reached the
   * error.
   */
  override val lessonContent: LessonContext.() -> Unit = {
    prepareSample(sample = loadSample("ImplementMissingMethods.go.sample"))

    val altOptionShiftEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK or InputEvent.SHIFT_DOWN_MASK)
    actionTask("GotoNextError") {
      GoLessonsBundle.message("go.goto.next.error", action(it))
    }
    task {
      // Offers two ways to apply the fix: the intention list, or Alt+Shift+Enter pressed directly
      // on the error.
      text(GoLessonsBundle.message("go.press.and.apply.fix", action("ShowIntentionActions"), strong(GoBundle.message("go.fix.implement.missing.methods.name")))
           + "\n"
           + GoLessonsBundle.message("go.apply.fix.at.once", LessonUtil.rawKeyStroke(altOptionShiftEnter)))
      // These ids match lambda classes inside the tooltip renderer that build its action row.
      trigger { id ->
        id == "com.intellij.codeInsight.daemon.impl.DaemonTooltipWithActionRenderer\$addActionsRow\$2"
        || id == "com.intellij.codeInsight.daemon.impl.DaemonTooltipWithActionRenderer\$addActionsRow\$1"
      }
      // Judges the result in the file rather than the UI path taken.
      stateCheck {
        // A null file fails the check.
        val goFile = getGoFile(this);
        goFile != null && findMethod(goFile, "String") != null
      }
    }
  }
  override val suitableTips = listOf("tips_go_AddMissingMethods")
}
