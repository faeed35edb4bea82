// Stand-in for the host: EditorTextFieldJBTableRowRenderer, shows a table row as the text of a read-only field.
package com.intellij.util.ui.table;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.jetbrains.annotations.Nullable;

public abstract class EditorTextFieldJBTableRowRenderer extends EditorTextField implements JBTableRowRenderer {
  protected EditorTextFieldJBTableRowRenderer(@Nullable Project project, @Nullable Language language, @Nullable Disposable parent) {
    super(null, project, null, true, true);
  }

  protected abstract String getText(JTable table, int row);

  /** The field showing the row's text. */
  @Override
  public JComponent getRowRendererComponent(JTable table, int row, boolean selected, boolean focused) {
    setText(getText(table, row));
    return this;
  }
}
