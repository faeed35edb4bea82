// Stand-in for the host: LookupImpl, the completion list open in an editor (on a screen, shown in a small window at the caret).
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.completion.actions.CodeCompletionAction;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items that completion found, in order, the first one selected. Each item replaces the prefix that its matcher took
 * before the caret. Typing name characters at the caret narrows the list to the items that match the longer prefix, ordered
 * again for it; any other change of the document closes it.
 */
public class LookupImpl implements Lookup {
  private static final Key<LookupImpl> ACTIVE = Key.create("LookupImpl.active");

  private final Project myProject;
  private final Editor myEditor;
  private List<CompletionResult> myItems;
  private int myOffset;
  private int mySelected;
  private JWindow myWindow;
  private JList<String> myList;
  private final DocumentListener myListener = new DocumentListener() {
    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
      String typed = event.getNewFragment().toString();
      if (event.getOffset() != myOffset || event.getOldLength() != 0 || typed.isEmpty() || !typed.chars().allMatch(Character::isJavaIdentifierPart)) {
        hide();
        return;
      }
      myOffset += typed.length();
      List<CompletionResult> items = new ArrayList<>();
      for (CompletionResult item : myItems) {
        CompletionResult longer = new CompletionResult(item.getLookupElement(), item.getPrefixMatcher().cloneWithPrefix(item.getPrefixMatcher().getPrefix() + typed),
                                                       item.getSorter());
        if (longer.getPrefixMatcher().prefixMatches(longer.getLookupElement())) items.add(longer);
      }
      if (items.isEmpty()) {
        hide();
        return;
      }
      myItems = CodeCompletionAction.sort(items);
      mySelected = 0;
      update();
    }
  };

  /** The items found with the caret at the offset, in the order they are listed. */
  public LookupImpl(@NotNull Project project, @NotNull Editor editor, int offset, @NotNull List<CompletionResult> items) {
    myProject = project;
    myEditor = editor;
    myOffset = offset;
    myItems = items;
  }

  public static @Nullable LookupImpl getActiveLookup(@NotNull Editor editor) {
    return editor.getUserData(ACTIVE);
  }

  /** The items listed, in order. */
  public @NotNull List<LookupElement> getItems() {
    List<LookupElement> elements = new ArrayList<>();
    for (CompletionResult item : myItems) elements.add(item.getLookupElement());
    return elements;
  }

  /** Moves the selection by the delta, staying within the list. */
  public void moveSelection(int delta) {
    mySelected = Math.max(0, Math.min(myItems.size() - 1, mySelected + delta));
    update();
  }

  /** Makes this the editor's open list, closing the one open before; on a screen shows it under the caret. */
  public void show() {
    LookupImpl old = getActiveLookup(myEditor);
    if (old != null) old.hide();
    myEditor.putUserData(ACTIVE, this);
    myEditor.getDocument().addDocumentListener(myListener);
    if (GraphicsEnvironment.isHeadless()) return;
    myWindow = new JWindow();
    myWindow.setFocusableWindowState(false);
    myList = new JList<>();
    myWindow.add(new JScrollPane(myList));
    if (myEditor.getContentComponent().isShowing()) {
      Point at = myEditor.offsetToXY(myOffset);
      Point origin = myEditor.getContentComponent().getLocationOnScreen();
      myWindow.setLocation(origin.x + at.x, origin.y + at.y + myEditor.getLineHeight());
    }
    update();
    myWindow.setVisible(true);
  }

  public void hide() {
    if (getActiveLookup(myEditor) != this) return;
    myEditor.putUserData(ACTIVE, null);
    myEditor.getDocument().removeDocumentListener(myListener);
    if (myWindow != null) myWindow.dispose();
  }

  /** Closes the list and inserts its selected item in a command. */
  public void finishLookup() {
    hide();
    if (myItems.isEmpty()) return;
    CompletionResult item = myItems.get(mySelected);
    LookupElement element = item.getLookupElement();
    int start = myOffset - item.getPrefixMatcher().getPrefix().length();
    Document document = myEditor.getDocument();
    WriteCommandAction.runWriteCommandAction(myProject, () -> {
      document.replaceString(start, myOffset, element.getLookupString());
      int tail = start + element.getLookupString().length();
      myEditor.getCaretModel().moveToOffset(tail);
      OffsetMap offsets = new OffsetMap(document);
      offsets.addOffset(CompletionInitializationContext.START_OFFSET, start);
      offsets.addOffset(InsertionContext.TAIL_OFFSET, tail);
      PsiDocumentManager.getInstance(myProject).commitDocument(document);
      PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
      if (file != null) element.handleInsert(new InsertionContext(offsets, '\n', new LookupElement[]{element}, file, myEditor, false));
    });
  }

  /** On a screen, the window shows each item's text, tail and type, the selected one selected and scrolled into view (at most 12 rows at a time). */
  private void update() {
    if (myWindow == null) return;
    List<String> rows = new ArrayList<>();
    for (CompletionResult item : myItems) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.getLookupElement().renderElement(presentation);
      String type = presentation.getTypeText();
      rows.add(presentation.getItemText() + (presentation.getTailText() == null ? "" : presentation.getTailText()) + (type == null ? "" : "  " + type));
    }
    myList.setListData(rows.toArray(new String[0]));
    myList.setVisibleRowCount(Math.min(rows.size(), 12));
    myList.setSelectedIndex(mySelected);
    myWindow.pack();
    myList.ensureIndexIsVisible(mySelected);
  }
}
