// Stand-in for the host: highlightButtonById, finds and highlights the toolbar button of an action.
package training.dsl

import java.util.concurrent.CompletableFuture

/**
 * Adds a runtime step that highlights the button of [actionId]; the future completes with whether a
 * button was highlighted, which it never is without a screen.
 */
fun highlightButtonById(context: LessonContext, actionId: String): CompletableFuture<Boolean> {
  val highlighted = CompletableFuture<Boolean>()
  context.prepareRuntimeTask { highlighted.complete(false) }
  return highlighted
}
