// Stand-in for the host: ActionsOnSaveConfigurable, the "Actions on Save" settings page (a class to name when opening settings).
package com.intellij.ide.actionsOnSave;

import com.intellij.openapi.options.Configurable;

public abstract class ActionsOnSaveConfigurable implements Configurable {
  private ActionsOnSaveConfigurable() {
  }
}
