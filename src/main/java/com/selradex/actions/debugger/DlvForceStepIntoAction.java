/*
 * Force step into action that always reports itself hidden, so it never appears anywhere.
 */
package com.selradex.actions.debugger;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.impl.actions.ForceStepIntoAction;

public class DlvForceStepIntoAction extends ForceStepIntoAction {
  @Override
  protected boolean isHidden(AnActionEvent event) {
    return true;
  }
}
