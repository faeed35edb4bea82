// Stand-in for the host: EditorFactory, makes and releases editors.
package com.intellij.openapi.editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  private final List<DocumentListener> myDocumentListeners = new CopyOnWriteArrayList<>();
  /**
   * Listeners added here hear only documents passed to listenTo, unlike the host, whose
   * multicaster reports changes to every document.
   */
  private final EditorEventMulticaster myMulticaster = (listener, parentDisposable) -> {
    myDocumentListeners.add(listener);
    Disposer.register(parentDisposable, () -> myDocumentListeners.remove(listener));
  };

  public static @NotNull EditorFactory getInstance() {
    return INSTANCE;
  }

  /** Lets the multicaster's listeners hear the changes of {@code document}. */
  public void listenTo(@NotNull Document document) {
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void beforeDocumentChange(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
        for (DocumentListener listener : myDocumentListeners) listener.beforeDocumentChange(event);
      }

      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
        for (DocumentListener listener : myDocumentListeners) listener.documentChanged(event);
      }
    });
  }

  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project) {
    return new EditorImpl(document, project, null);
  }

  public void releaseEditor(@NotNull Editor editor) {
    if (editor instanceof EditorImpl) ((EditorImpl)editor).release();
  }

  public @NotNull EditorEventMulticaster getEventMulticaster() {
    return myMulticaster;
  }
}
