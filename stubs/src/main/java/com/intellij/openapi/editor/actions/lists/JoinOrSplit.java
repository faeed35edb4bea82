// Stand-in for the host: JoinOrSplit, whether a list is joined onto one line or split one element a line.
package com.intellij.openapi.editor.actions.lists;

public enum JoinOrSplit {
  JOIN, SPLIT
}
