// Stand-in for the host: EditorModificationUtil, edits made at an editor's caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil extends EditorModificationUtilEx {
  private EditorModificationUtil() {
  }
}
