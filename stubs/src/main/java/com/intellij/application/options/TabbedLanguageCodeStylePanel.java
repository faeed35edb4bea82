// Stand-in for the host: the platform TabbedLanguageCodeStylePanel.
package com.intellij.application.options;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
}
