// Stand-in for the host: how a reported problem is highlighted.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  LIKE_UNKNOWN_SYMBOL,
  LIKE_UNUSED_SYMBOL,
  ERROR,
  WARNING,
  WEAK_WARNING,
  INFORMATION
}
