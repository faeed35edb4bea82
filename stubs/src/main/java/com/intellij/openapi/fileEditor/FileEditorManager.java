// Stand-in for the host: FileEditorManager, the files open in editors of a project (on no screen).
package com.intellij.openapi.fileEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import com.intellij.codeInsight.daemon.impl.DaemonListeners;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, TextEditor> myEditors = new LinkedHashMap<>();
  private VirtualFile mySelected;

  public FileEditorManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    return project.getService(FileEditorManager.class);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** Opens the file (once) and makes it the selected one; a file without a document gets no editor. */
  public @NotNull FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    // focusEditor is ignored here, as there is no screen; in IntelliJ it moves keyboard focus to
    // the opened editor.
    TextEditor editor = open(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  public @Nullable Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    // focusEditor is ignored here as well.
    TextEditor textEditor = open(descriptor.getFile());
    if (textEditor == null) return null;
    Editor editor = textEditor.getEditor();
    editor.getCaretModel().moveToOffset(descriptor.getOffset(editor.getDocument()));
    return editor;
  }

  private @Nullable TextEditor open(@NotNull VirtualFile file) {
    TextEditor editor;
    boolean opened = false;
    synchronized (myEditors) {
      editor = myEditors.get(file);
      if (editor == null) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) return null;
        editor = new MyTextEditor(new EditorImpl(document, myProject, file), file);
        DaemonListeners.watch(myProject, editor.getEditor());
        myEditors.put(file, editor);
        opened = true;
      }
      mySelected = file;
    }
    if (opened) myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file);
    return editor;
  }

  public @NotNull VirtualFile @NotNull [] getOpenFiles() {
    synchronized (myEditors) {
      return myEditors.keySet().toArray(VirtualFile.EMPTY_ARRAY);
    }
  }

  public @NotNull VirtualFile @NotNull [] getSelectedFiles() {
    synchronized (myEditors) {
      return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected};
    }
  }

  public @Nullable Editor getSelectedTextEditor() {
    synchronized (myEditors) {
      TextEditor editor = mySelected == null ? null : myEditors.get(mySelected);
      return editor == null ? null : editor.getEditor();
    }
  }

  public @NotNull FileEditor @NotNull [] getAllEditors() {
    synchronized (myEditors) {
      return new ArrayList<FileEditor>(myEditors.values()).toArray(new FileEditor[0]);
    }
  }

  private static final class MyTextEditor extends UserDataHolderBase implements TextEditor {
    private final EditorImpl myEditor;
    private final VirtualFile myFile;

    MyTextEditor(@NotNull EditorImpl editor, @NotNull VirtualFile file) {
      myEditor = editor;
      myFile = file;
    }

    @Override
    public @NotNull Editor getEditor() {
      return myEditor;
    }

    @Override
    public @NotNull JComponent getComponent() {
      return myEditor.getComponent();
    }

    @Override
    public @Nullable VirtualFile getFile() {
      return myFile;
    }

    @Override
    public boolean isValid() {
      return !myEditor.isDisposed() && myFile.isValid();
    }

    @Override
    public void dispose() {
      myEditor.release();
    }
  }
}
