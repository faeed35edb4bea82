// Stand-in for the host: ActionsOnSaveConfigurable, the "Actions on Save" settings page (a class to name when opening settings).
package com.intellij.ide.actionsOnSave;

public final class ActionsOnSaveConfigurable {
  private ActionsOnSaveConfigurable() {
  }
}
