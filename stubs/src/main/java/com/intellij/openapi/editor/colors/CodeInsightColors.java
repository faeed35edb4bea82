// Stand-in for the host: CodeInsightColors, the styles of code-analysis results.
package com.intellij.openapi.editor.colors;

public interface CodeInsightColors {
  TextAttributesKey NOT_USED_ELEMENT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("NOT_USED_ELEMENT_ATTRIBUTES");
}
