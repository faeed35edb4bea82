// Stand-in for the host: TrailingComma, what to do with a comma after a list's last element.
package com.intellij.openapi.editor.actions.lists;

public enum TrailingComma {
  ADD_IF_NOT_EXISTS, REMOVE_IF_EXISTS, IGNORE
}
