// Stand-in for the host: getActionById, the registered action of an id.
package training.util

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction

fun getActionById(actionId: String): AnAction =
  ActionManager.getInstance().getAction(actionId) ?: throw IllegalStateException("No action registered with id $actionId")
