// Stand-in for the host: LearningUiManager, the Learn panel; its links run callbacks by id.
package training.ui

object LearningUiManager {
  private val callbacks = mutableListOf<() -> Unit>()

  /** Keeps the callback for a link of a lesson text and gives its id. */
  @Synchronized
  fun addCallback(callback: () -> Unit): Int {
    callbacks += callback
    return callbacks.size - 1
  }
}
