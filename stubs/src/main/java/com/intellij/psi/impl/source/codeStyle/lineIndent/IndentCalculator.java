// Stand-in for the host: computes the indent of a new line.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

public class IndentCalculator {
}
