// Stand-in for the host: the plain editor, a document with one caret and a selection, shown as a plain text area.
package com.intellij.openapi.editor.impl;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  private final Document myDocument;
  private final Project myProject;
  private final VirtualFile myFile;
  /** The text area shows the document and types into it. */
  private final JTextArea myText = new JTextArea();
  private final JScrollPane myComponent = new JScrollPane(myText);
  private boolean mySyncing;
  private final DocumentListener myDocumentListener;
  private final CaretImpl myCaret = new CaretImpl();
  private final SelectionImpl mySelection = new SelectionImpl();
  private final Settings mySettings = new Settings();
  private final Scrolling myScrolling = new Scrolling();
  private volatile boolean myDisposed;
  private EditorHighlighter myHighlighter;

  public EditorImpl(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file) {
    myDocument = document;
    myProject = project;
    myFile = file;
    myDocumentListener = new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        myCaret.moveToOffset(shift(myCaret.myOffset, event));
        for (SecondaryCaret caret : myCaret.mySecondary) caret.moveToOffset(shift(caret.myOffset, event));
        if (mySelection.hasSelection()) {
          mySelection.setSelection(shift(mySelection.myStart, event), shift(mySelection.myEnd, event));
        }
        sync(() -> myText.setText(myDocument.getText()));
      }
    };
    document.addDocumentListener(myDocumentListener);
    myText.setText(document.getText());
    myText.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        changedUpdate(e);
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        changedUpdate(e);
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
        sync(() -> ApplicationManager.getApplication().runWriteAction(() -> myDocument.setText(myText.getText())));
      }
    });
  }

  /** Copies the text one way unless it is being copied the other way. */
  private void sync(Runnable copy) {
    if (mySyncing) return;
    mySyncing = true;
    try {
      copy.run();
    }
    finally {
      mySyncing = false;
    }
  }

  private static int shift(int offset, @NotNull DocumentEvent event) {
    int start = event.getOffset();
    if (offset <= start) return offset;
    int oldEnd = start + event.getOldLength();
    return offset >= oldEnd ? offset + event.getNewLength() - event.getOldLength() : start + event.getNewLength();
  }

  public void release() {
    myDisposed = true;
    myDocument.removeDocumentListener(myDocumentListener);
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public @NotNull CaretModel getCaretModel() {
    return myCaret;
  }

  @Override
  public @NotNull SelectionModel getSelectionModel() {
    return mySelection;
  }

  @Override
  public @NotNull ScrollingModel getScrollingModel() {
    return myScrolling;
  }

  @Override
  public @NotNull EditorSettings getSettings() {
    return mySettings;
  }

  @Override
  public @NotNull EditorColorsScheme getColorsScheme() {
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @NotNull JComponent getContentComponent() {
    return myText;
  }

  @Override
  public int getLineHeight() {
    // A fixed 16 pixels in this stub, whereas the platform's editor takes the line height from the
    // font of its colour scheme.
    return 16;
  }

  @Override
  public @NotNull VisualPosition offsetToVisualPosition(int offset) {
    // Visual and logical positions are the same here because this stub has no folding or soft
    // wraps, unlike the platform, where folded regions and wrapped lines move the visual line and
    // column.
    int line = myDocument.getLineNumber(offset);
    return new VisualPosition(line, offset - myDocument.getLineStartOffset(line));
  }

  @Override
  public @NotNull LogicalPosition offsetToLogicalPosition(int offset) {
    int line = myDocument.getLineNumber(offset);
    return new LogicalPosition(line, offset - myDocument.getLineStartOffset(line));
  }

  @Override
  public @NotNull Point offsetToXY(int offset) {
    LogicalPosition position = offsetToLogicalPosition(offset);
    int charWidth = myText.getFontMetrics(myText.getFont()).charWidth('m');
    return new Point(position.column * charWidth, position.line * getLineHeight());
  }

  private int visualPositionToOffset(@NotNull VisualPosition position) {
    if (myDocument.getLineCount() == 0) return 0;
    int line = Math.min(position.line, myDocument.getLineCount() - 1);
    return Math.min(myDocument.getLineStartOffset(line) + position.column, myDocument.getLineEndOffset(line));
  }

  /** The tokens of the file's language (by its registered syntax highlighter), else the whole text as one token. */
  @Override
  public @NotNull EditorHighlighter getHighlighter() {
    if (myHighlighter == null) {
      SyntaxHighlighter highlighter = null;
      if (myFile != null && myFile.getFileType() instanceof LanguageFileType) {
        highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(((LanguageFileType)myFile.getFileType()).getLanguage(),
                                                                    myProject, myFile);
      }
      myHighlighter = new LexerEditorHighlighter(highlighter != null ? highlighter : new PlainSyntaxHighlighter(), myDocument);
    }
    return myHighlighter;
  }

  /**
   * This and the vertical variant below do nothing in this stub, unlike the platform's editor,
   * which shows or hides the scroll bar.
   */
  @Override
  public void setHorizontalScrollbarVisible(boolean visible) {
  }

  @Override
  public void setVerticalScrollbarVisible(boolean visible) {
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  /** A caret: its offset only, following the document's changes; a caret besides the primary one is valid while the editor keeps it. */
  private class SecondaryCaret extends UserDataHolderBase implements Caret {
    int myOffset;

    @Override
    public @NotNull Editor getEditor() {
      return EditorImpl.this;
    }

    @Override
    public int getOffset() {
      return myOffset;
    }

    @Override
    public void moveToOffset(int offset) {
      myOffset = Math.max(0, Math.min(offset, myDocument.getTextLength()));
    }

    @Override
    public boolean isValid() {
      return !myDisposed && myCaret.mySecondary.contains(this);
    }

    @Override
    public void dispose() {
    }
  }

  /** The primary caret, which is also the editor's caret model. */
  private final class CaretImpl extends SecondaryCaret implements CaretModel {
    private final List<SecondaryCaret> mySecondary = new ArrayList<>();

    @Override
    public boolean isValid() {
      return !myDisposed;
    }

    @Override
    public @NotNull Caret getPrimaryCaret() {
      return this;
    }

    @Override
    public int getCaretCount() {
      return 1 + mySecondary.size();
    }

    /** The primary caret first, then the others in the order they were added. */
    @Override
    public @NotNull List<Caret> getAllCarets() {
      List<Caret> carets = new ArrayList<>();
      carets.add(this);
      carets.addAll(mySecondary);
      return carets;
    }

    /** A new primary caret moves the primary one, whose place a new secondary caret takes; none is added where one is. */
    @Override
    public @Nullable Caret addCaret(@NotNull VisualPosition position, boolean makePrimary) {
      int offset = visualPositionToOffset(position);
      for (Caret caret : getAllCarets()) if (caret.getOffset() == offset) return null;
      SecondaryCaret added = new SecondaryCaret();
      added.moveToOffset(makePrimary ? myOffset : offset);
      mySecondary.add(added);
      if (!makePrimary) return added;
      moveToOffset(offset);
      return this;
    }

    @Override
    public void removeSecondaryCarets() {
      mySecondary.clear();
    }

    @Override
    public int getVisualLineStart() {
      return myDocument.getTextLength() == 0 ? 0 : myDocument.getLineStartOffset(myDocument.getLineNumber(myOffset));
    }
  }

  private final class SelectionImpl implements SelectionModel {
    private int myStart;
    private int myEnd;

    @Override
    public boolean hasSelection() {
      return myStart != myEnd;
    }

    @Override
    public int getSelectionStart() {
      return hasSelection() ? myStart : myCaret.myOffset;
    }

    @Override
    public int getSelectionEnd() {
      return hasSelection() ? myEnd : myCaret.myOffset;
    }

    @Override
    public @Nullable String getSelectedText() {
      return hasSelection() ? myDocument.getText().substring(myStart, myEnd) : null;
    }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      myStart = Math.min(startOffset, endOffset);
      myEnd = Math.max(startOffset, endOffset);
    }

    @Override
    public void removeSelection() {
      myStart = myEnd = 0;
    }

    @Override
    public void selectLineAtCaret() {
      if (myDocument.getTextLength() == 0) return;
      int line = myDocument.getLineNumber(myCaret.myOffset);
      int end = line + 1 < myDocument.getLineCount() ? myDocument.getLineStartOffset(line + 1) : myDocument.getLineEndOffset(line);
      setSelection(myDocument.getLineStartOffset(line), end);
    }
  }

  private static final class Settings implements EditorSettings {
    @Override
    public boolean isVariableInplaceRenameEnabled() {
      // Always true in this stub, whereas the platform reads this from the user's editor settings.
      return true;
    }

    /**
     * Soft wraps and caret width are ignored in this stub, while the platform stores them and they
     * change how the editor lays out and draws text.
     */
    @Override
    public void setUseSoftWraps(boolean use) {
    }

    @Override
    public void setLineCursorWidth(int width) {
    }
  }

  private static final class Scrolling implements ScrollingModel {
    private int myVerticalOffset;

    /**
     * Does nothing in this stub, unlike the platform, which scrolls the editor so that the caret
     * is visible.
     */
    @Override
    public void scrollToCaret(@NotNull ScrollType scrollType) {
    }

    @Override
    public int getVerticalScrollOffset() {
      return myVerticalOffset;
    }

    @Override
    public void scrollVertically(int scrollOffset) {
      myVerticalOffset = scrollOffset;
    }
  }
}
