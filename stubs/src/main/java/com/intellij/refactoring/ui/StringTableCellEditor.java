// Stand-in for the host: a table cell editor for plain text (a document shown in a text field).
package com.intellij.refactoring.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

public class StringTableCellEditor extends AbstractCellEditor implements TableCellEditor {
  private final Project myProject;
  private Document myDocument = new DocumentImpl("");
  private final List<DocumentListener> myListeners = new ArrayList<>();

  public StringTableCellEditor(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myDocument = new DocumentImpl(value == null ? "" : value.toString());
    for (DocumentListener listener : myListeners) myDocument.addDocumentListener(listener);
    return new EditorTextField(myDocument, myProject, null);
  }

  @Override
  public @NotNull String getCellEditorValue() {
    return myDocument.getText();
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
    myDocument.addDocumentListener(listener);
  }

  public void clearListeners() {
    for (DocumentListener listener : myListeners) myDocument.removeDocumentListener(listener);
    myListeners.clear();
  }
}
