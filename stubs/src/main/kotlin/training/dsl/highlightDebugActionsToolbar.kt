// Stand-in for the host: highlightDebugActionsToolbar, highlights the debugger's toolbar.
package training.dsl

/** Without a screen there is no toolbar to highlight, so no task is added. */
fun highlightDebugActionsToolbar(context: LessonContext) {
}
