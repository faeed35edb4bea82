// Stand-in for the host: the platform CodeStyleAbstractPanel.
package com.intellij.application.options;

public abstract class CodeStyleAbstractPanel {
}
