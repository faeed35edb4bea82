// Stand-in for the host: GotoActionBase, the base of the "Go to class / file / symbol" actions.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class GotoActionBase extends AnAction {
}
