// Stand-in for the host: the kind of completion that was asked for.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC,
  SMART
}
