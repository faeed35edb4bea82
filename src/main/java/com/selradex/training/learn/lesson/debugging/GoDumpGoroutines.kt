/*
 * Defines a Go lesson that teaches how to dump goroutines while debugging. The lesson's steps are
 * built by the content closure, which is handed this lesson. The step classes call the extension
 * helpers declared here through `with(closure.lesson)`, since the helpers are only in scope on the
 * lesson instance. `hitBreakpoint` is the one helper with shared state: a future that a debugger
 * listener completes on the UI thread.
 */
package com.selradex.training.learn.lesson.debugging

import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkVersion
import com.selradex.training.GoIFTDisposable
import com.selradex.training.GoLessonsBundle
import com.selradex.training.learn.lesson.GoLesson
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import java.util.Locale
import java.util.concurrent.CompletableFuture
import javax.swing.text.JTextComponent
import training.dsl.LessonContext
import training.dsl.TaskContext
import training.dsl.TaskRuntimeContext

class GoDumpGoroutines : GoLesson("dump_goroutines", GoLessonsBundle.message("go.dump.goroutines.name")) {
  override val suitableTips = listOf("dump_goroutines")

  /**
   * Content is built by the closure object, which keeps this lesson so its steps can reach the
   * helpers below.
   */
  override val lessonContent: LessonContext.() -> Unit = GoDumpGoroutinesLessonContentClosure(this)

  // Compares the focused text field with the expected word, ignoring spaces and case
  fun TaskRuntimeContext.checkWordInTextField(expected: String): Boolean =
    (focusOwner as? JTextComponent)?.text?.replace(" ", "")?.lowercase(Locale.getDefault()) ==
    expected.lowercase(Locale.getDefault()).replace(" ", "")

  /**
   * Reads the major version of the project's Go SDK and is true for Go 1.11 or newer.
   */
  fun TaskRuntimeContext.debuggerSupportsFunctionCalls(): Boolean =
    GoSdkService.getInstance(project).getSdk(null).majorVersion.isAtLeast(GoSdkVersion.GO_1_11)

  // Adds a step that completes once a started debug session pauses
  fun TaskContext.hitBreakpoint() {
    // Completing this future is what finishes the step that `addStep` registers below.
    val future = CompletableFuture<Boolean>()
    // Owns the message bus connection, so disposing it drops the debugger subscription.
    val disposable = Disposer.newDisposable("Go IFT debug process started listener")
    before {
      // Done at task start, under the project's `GoIFTDisposable`, so the subscription is released
      // with that service even if no debug process ever starts.
      Disposer.register(project.service<GoIFTDisposable>(), disposable)
      project.messageBus.connect(disposable).subscribe(XDebuggerManager.TOPIC, object : XDebuggerManagerListener {
        // Only the first debug process that starts after the task begins is watched, because the
        // disposable is disposed right after the session listener is attached.
        override fun processStarted(debugProcess: XDebugProcess) {
          debugProcess.session.addSessionListener(object : XDebugSessionListener {
            override fun sessionPaused() {
              // Completion is posted to the application thread, not done on the debugger's
              // callback thread.
              ApplicationManager.getApplication().invokeLater {
                // Later pauses in the same session do nothing once the future is finished.
                if (!future.isDone && !future.isCancelled) {
                  future.complete(true)
                }
              }
            }
          })
          Disposer.dispose(disposable)
        }
      })
    }
    // The task waits until the future completes, that is until the debugged program pauses.
    addStep(future)
  }
}
