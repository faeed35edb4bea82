// Stand-in for the host: a table cell editor for a code fragment (its document shown in a text field).
package com.intellij.refactoring.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.EditorTextField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeFragmentTableCellEditorBase extends AbstractCellEditor implements TableCellEditor {
  protected final Project myProject;
  protected final FileType myFileType;
  protected PsiCodeFragment myCodeFragment;
  private Document myDocument;
  private final List<DocumentListener> myListeners = new ArrayList<>();

  public CodeFragmentTableCellEditorBase(@NotNull Project project, @NotNull FileType fileType) {
    myProject = project;
    myFileType = fileType;
  }

  /** Edits the document of the code fragment in the cell. */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myCodeFragment = (PsiCodeFragment)value;
    myDocument = myCodeFragment == null ? null : PsiDocumentManager.getInstance(myProject).getDocument(myCodeFragment);
    for (DocumentListener listener : myListeners) {
      if (myDocument != null) myDocument.addDocumentListener(listener);
    }
    return new EditorTextField(myDocument, myProject, myFileType);
  }

  @Override
  public @Nullable PsiCodeFragment getCellEditorValue() {
    return myCodeFragment;
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
    if (myDocument != null) myDocument.addDocumentListener(listener);
  }

  public void clearListeners() {
    if (myDocument != null) {
      for (DocumentListener listener : myListeners) myDocument.removeDocumentListener(listener);
    }
    myListeners.clear();
  }
}
