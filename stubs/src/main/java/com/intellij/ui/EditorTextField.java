// Stand-in for the host: EditorTextField, a one-line field over a document (shown as a plain text field).
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorTextField extends JPanel {
  private final Document myDocument;
  private final @Nullable Project myProject;
  private final @Nullable FileType myFileType;
  private final JTextField myField = new JTextField();
  private boolean mySyncing;
  private @Nullable Editor myEditor;

  public EditorTextField(@NotNull String text, @Nullable Project project, @Nullable FileType fileType) {
    this(new DocumentImpl(text), project, fileType);
  }

  public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType) {
    this(document, project, fileType, false, true);
  }

  /**
   * oneLineMode is ignored here, since the field is always a one-line JTextField, unlike the
   * platform class, which gives a multi-line editor when it is false.
   */
  public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType,
                         boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    myDocument = document != null ? document : new DocumentImpl("");
    myProject = project;
    myFileType = fileType;
    // The text is copied into the field only here and in setText, so changes made straight to the
    // document do not show in this stub, unlike the platform, whose field displays the document
    // itself.
    myField.setText(myDocument.getText());
    myField.setEditable(!isViewer);
    add(myField, BorderLayout.CENTER);
    myField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        pushToDocument();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        pushToDocument();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private void pushToDocument() {
    if (mySyncing) return;
    String text = myField.getText();
    ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(text));
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable FileType getFileType() {
    return myFileType;
  }

  public @NotNull String getText() {
    return myDocument.getText();
  }

  public void setText(@Nullable String text) {
    String value = text == null ? "" : text;
    ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(value));
    mySyncing = true;
    try {
      myField.setText(value);
    }
    finally {
      mySyncing = false;
    }
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myDocument.addDocumentListener(listener);
  }

  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myDocument.removeDocumentListener(listener);
  }

  public void setPreferredWidth(int width) {
    Dimension size = getPreferredSize();
    setPreferredSize(new Dimension(width, size.height));
  }

  /** The editor behind the field; made on demand, when something needs one. */
  protected @NotNull EditorEx createEditor() {
    return new EditorImpl(myDocument, myProject, null);
  }

  /** The editor behind the field, made when the field joins a shown component; null before that. */
  public @Nullable Editor getEditor() {
    return myEditor;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (myEditor == null) {
      myEditor = createEditor();
      onEditorAdded(myEditor);
    }
  }

  /** Called once the editor behind the field is made. */
  protected void onEditorAdded(@NotNull Editor editor) {
  }

  /** Whether the field takes its font from the look and feel; it always does here. */
  public void setFontInheritedFromLAF(boolean b) {
  }

  /** The component that takes the keyboard focus. */
  public @NotNull JComponent getFocusTarget() {
    return myField;
  }
}
