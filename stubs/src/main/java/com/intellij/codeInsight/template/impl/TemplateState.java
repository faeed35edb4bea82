// Stand-in for the host: a template while it is being put into an editor and, on a screen, while its variables are typed.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * On a screen the variables that the template stops at (those always stopped at, in the template's order) are typed
 * one after another: the current one is selected, so typing replaces it; its other segments and the variables computed
 * from others follow what is typed. Tab or Enter goes to the next one; after the last one, or on Escape, the template is
 * finished.
 */
public class TemplateState {
  private final Editor myEditor;
  private final Template myTemplate;
  private final Map<Object, Object> myProperties = new HashMap<>();
  private final List<TemplateEditingListener> myListeners = new ArrayList<>();
  private final List<String> mySegmentNames = new ArrayList<>();
  private final List<RangeMarker> mySegments = new ArrayList<>();
  private final List<String> myStops = new ArrayList<>();
  private TemplateManagerImpl.Context myContext;
  private RangeMarker myEnd;
  private int myCurrent = -1;
  private boolean myUpdating;
  private final DocumentListener myTyping = new DocumentListener() {
    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
      // what depends on the typed text follows once the typing is done
      if (!myUpdating) ApplicationManager.getApplication().invokeLater(TemplateState.this::update);
    }
  };

  TemplateState(@NotNull Editor editor, @NotNull Template template) {
    myEditor = editor;
    myTemplate = template;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @NotNull Template getTemplate() {
    return myTemplate;
  }

  /** Data that the template's expressions share while it is being put in. */
  public @NotNull Map<Object, Object> getProperties() {
    return myProperties;
  }

  public void addTemplateStateListener(@NotNull TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  /** Where a variable's value was put. */
  void addSegment(@NotNull String variableName, @NotNull RangeMarker segment) {
    mySegmentNames.add(variableName);
    mySegments.add(segment);
  }

  /** Selects the first variable to stop at, with the end of the template to go to last; false if there is none. */
  boolean startEditing(@NotNull TemplateManagerImpl.Context context, @NotNull RangeMarker end) {
    for (Template.Variable variable : myTemplate.getVariables()) {
      if (variable.isAlwaysStopAt() && mySegmentNames.contains(variable.getName())) myStops.add(variable.getName());
    }
    if (myStops.isEmpty()) return false;
    myContext = context;
    myEnd = end;
    myEditor.getDocument().addDocumentListener(myTyping);
    select(0);
    return true;
  }

  boolean isEditing() {
    return myCurrent >= 0;
  }

  /** Tab or Enter: the next variable, or after the last one the end of the template. */
  void nextVariable() {
    update();
    if (myCurrent + 1 < myStops.size()) select(myCurrent + 1);
    else finish(false);
  }

  private void select(int index) {
    if (myCurrent >= 0) segments(myStops.get(myCurrent)).forEach(segment -> segment.setGreedyToRight(false));
    myCurrent = index;
    RangeMarker segment = segments(myStops.get(index)).get(0);
    // what is typed at its end, or into it while it is empty, joins it
    segment.setGreedyToRight(true);
    myEditor.getSelectionModel().setSelection(segment.getStartOffset(), segment.getEndOffset());
    myEditor.getCaretModel().moveToOffset(segment.getEndOffset());
  }

  private @NotNull List<RangeMarker> segments(@NotNull String variableName) {
    List<RangeMarker> result = new ArrayList<>();
    for (int i = 0; i < mySegments.size(); i++) {
      if (mySegmentNames.get(i).equals(variableName) && mySegments.get(i).isValid()) result.add(mySegments.get(i));
    }
    return result;
  }

  /** The current variable takes the text of its first segment; its other segments and the variables computed from others follow. */
  private void update() {
    if (myCurrent < 0 || myUpdating) return;
    String name = myStops.get(myCurrent);
    List<RangeMarker> segments = segments(name);
    if (segments.isEmpty()) return;
    Document document = myEditor.getDocument();
    String text = document.getCharsSequence().subSequence(segments.get(0).getStartOffset(), segments.get(0).getEndOffset()).toString();
    myContext.setValue(name, new TextResult(text));
    myUpdating = true;
    try {
      WriteCommandAction.runWriteCommandAction(myEditor.getProject(), () -> {
        for (RangeMarker segment : segments.subList(1, segments.size())) replace(document, segment, text);
        for (Template.Variable variable : myTemplate.getVariables()) {
          int stop = myStops.indexOf(variable.getName());
          if (!myContext.isDependent(variable.getName()) || stop >= 0 && stop <= myCurrent) continue;
          Result value = myContext.compute(variable);
          myContext.setValue(variable.getName(), value);
          for (RangeMarker segment : segments(variable.getName())) replace(document, segment, value == null ? "" : value.toString());
        }
        PsiDocumentManager.getInstance(myEditor.getProject()).commitDocument(document);
      });
    }
    finally {
      myUpdating = false;
    }
  }

  private static void replace(@NotNull Document document, @NotNull RangeMarker segment, @NotNull String text) {
    if (text.contentEquals(document.getCharsSequence().subSequence(segment.getStartOffset(), segment.getEndOffset()))) return;
    // an empty segment takes the text put into it
    segment.setGreedyToRight(true);
    document.replaceString(segment.getStartOffset(), segment.getEndOffset(), text);
    segment.setGreedyToRight(false);
  }

  /**
   * Ends the editing: what was typed stays; unless broken off (Escape), the caret goes to the template's end. The
   * listeners are told as a command.
   */
  public void finish(boolean brokenOff) {
    if (myCurrent < 0) return;
    update();
    myCurrent = -1;
    myEditor.getDocument().removeDocumentListener(myTyping);
    myEditor.getSelectionModel().removeSelection();
    if (!brokenOff && myEnd.isValid()) myEditor.getCaretModel().moveToOffset(myEnd.getStartOffset());
    myEnd.dispose();
    WriteCommandAction.runWriteCommandAction(myEditor.getProject(), () -> finished(brokenOff));
    TemplateManagerImpl.STATES.remove(myEditor, this);
  }

  /** Where the variable's values stand in the document now, in the template's order. */
  public @NotNull List<TextRange> getVariableRanges(@NotNull String variableName) {
    return segments(variableName).stream().map(segment -> new TextRange(segment.getStartOffset(), segment.getEndOffset())).toList();
  }

  /** Tells the listeners that the template is finished, and lets its segments go. */
  void finished(boolean brokenOff) {
    for (TemplateEditingListener listener : myListeners) {
      listener.beforeTemplateFinished(this, myTemplate);
    }
    mySegments.forEach(RangeMarker::dispose);
    for (TemplateEditingListener listener : myListeners) {
      listener.templateFinished(myTemplate, brokenOff);
    }
  }
}
