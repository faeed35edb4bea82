// Stand-in for the host: the platform WrappingAndBracesPanel.
package com.intellij.application.options.codeStyle;

public class WrappingAndBracesPanel {
}
