// Stand-in for the host: puts a template into an editor at once: its text first, then its variables computed on the
// file as it then is. Without a screen there is nobody to edit the variables, so each takes its computed value (or its
// default), the caret goes to the template's end and the template is finished. On a screen a template with variables
// to stop at stays for them to be typed (see TemplateState).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.RecalculatableResult;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateManagerImpl extends TemplateManager {
  private static final Map<Project, TemplateManagerImpl> INSTANCES = new WeakHashMap<>();
  static final Map<Editor, TemplateState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

  /** A name that holds the place of a template's end while the template is reformatted. */
  private static final String END_PLACEHOLDER = "templateEnd";

  private final Project myProject;

  private TemplateManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TemplateManagerImpl getInstanceImpl(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, TemplateManagerImpl::new);
    }
  }

  /** The state of the template being put into the editor, if any. */
  public static @Nullable TemplateState getTemplateState(@NotNull Editor editor) {
    return STATES.get(editor);
  }

  /** The known templates that apply at the place. */
  public static @NotNull List<TemplateImpl> listApplicableTemplates(@NotNull TemplateActionContext context) {
    List<TemplateImpl> result = new ArrayList<>();
    for (TemplateImpl template : TemplateSettings.getInstance().getTemplates()) {
      if (template.isApplicable(context)) result.add(template);
    }
    return result;
  }

  @Override
  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    startTemplate(editor, template, null);
  }

  @Override
  public void startTemplate(@NotNull Editor editor, @NotNull Template template, @Nullable TemplateEditingListener listener) {
    TemplateState active = STATES.get(editor);
    if (active != null) active.finish(true);
    TemplateState state = new TemplateState(editor, template);
    if (listener != null) state.addTemplateStateListener(listener);
    STATES.put(editor, state);
    try {
      expand(editor, template, state);
    }
    finally {
      if (!state.isEditing()) STATES.remove(editor);
    }
  }

  private void expand(@NotNull Editor editor, @NotNull Template template, @NotNull TemplateState state) {
    Document document = editor.getDocument();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
    documentManager.commitDocument(document);
    int start = editor.getCaretModel().getOffset();

    // each line after the first is indented like the caret's line, unless the template is not to be indented
    String lineBreak = "\n" + (template.isToIndent() ? lineIndent(document, start) : "");
    // the template's text first, each variable's segment empty, so that the variables are computed on the file as it then is
    StringBuilder text = new StringBuilder();
    for (Template.Segment segment : template.getSegments()) {
      if (segment.getText() != null) text.append(segment.getText().replace("\n", lineBreak));
    }
    document.insertString(start, text);
    documentManager.commitDocument(document);

    Map<String, Result> values = new HashMap<>();
    Context context = new Context(editor, start, values);
    for (Template.Variable variable : template.getVariables()) {
      values.put(variable.getName(), context.compute(variable));
    }
    // once more for the values that need a variable defined after them
    for (Template.Variable variable : template.getVariables()) {
      if (values.get(variable.getName()) == null) values.put(variable.getName(), context.compute(variable));
    }

    // then each variable's value in its segment
    int offset = start;
    int end = -1;
    List<int[]> recalculatedRanges = new ArrayList<>();
    List<RecalculatableResult> recalculated = new ArrayList<>();
    List<String> segmentNames = new ArrayList<>();
    List<int[]> segmentRanges = new ArrayList<>();
    for (Template.Segment segment : template.getSegments()) {
      if (segment.getText() != null) {
        offset += segment.getText().replace("\n", lineBreak).length();
      }
      else if (Template.END.equals(segment.getVariableName())) {
        end = offset;
      }
      else {
        Result value = values.get(segment.getVariableName());
        int segmentStart = offset;
        String valueText = value == null ? "" : value.toString().replace("\n", lineBreak);
        document.insertString(offset, valueText);
        offset += valueText.length();
        segmentNames.add(segment.getVariableName());
        segmentRanges.add(new int[]{segmentStart, offset});
        if (value instanceof RecalculatableResult) {
          recalculated.add((RecalculatableResult)value);
          recalculatedRanges.add(new int[]{segmentStart, offset});
        }
      }
    }

    RangeMarker inserted = document.createRangeMarker(start, offset);
    RangeMarker caret = document.createRangeMarker(end < 0 ? offset : end, end < 0 ? offset : end);
    for (int i = 0; i < segmentRanges.size(); i++) {
      state.addSegment(segmentNames.get(i), document.createRangeMarker(segmentRanges.get(i)[0], segmentRanges.get(i)[1]));
    }
    documentManager.commitDocument(document);
    PsiFile file = documentManager.getPsiFile(document);
    // later segments first, so that a change made for one does not move the ones still to come
    for (int i = recalculated.size() - 1; i >= 0; i--) {
      recalculated.get(i).handleRecalc(file, document, recalculatedRanges.get(i)[0], recalculatedRanges.get(i)[1]);
      documentManager.commitDocument(document);
    }
    if (template.isToReformat() && file != null && inserted.isValid()) {
      // the reformat rewrites the blanks around an end on a line of its own ("{\n$END$\n}"): a name put there keeps its
      // place, and its line gets the indent that the formatter gives it, before the name goes again
      RangeMarker placeholder = null;
      if (caret.isValid() && isBlankLine(document, caret.getStartOffset())) {
        int at = caret.getStartOffset();
        document.insertString(at, END_PLACEHOLDER);
        placeholder = document.createRangeMarker(at, at + END_PLACEHOLDER.length());
        documentManager.commitDocument(document);
      }
      CodeStyleManager.getInstance(myProject)
        .reformatText(file, Collections.singletonList(new TextRange(inserted.getStartOffset(), inserted.getEndOffset())));
      if (placeholder != null && placeholder.isValid()) {
        caret.dispose();
        caret = document.createRangeMarker(placeholder.getStartOffset(), placeholder.getStartOffset());
        document.deleteString(placeholder.getStartOffset(), placeholder.getEndOffset());
        placeholder.dispose();
        documentManager.commitDocument(document);
      }
    }
    if (caret.isValid()) editor.getCaretModel().moveToOffset(caret.getStartOffset());
    inserted.dispose();

    // on a screen, its variables are typed first
    if (!GraphicsEnvironment.isHeadless() && state.startEditing(context, caret)) return;
    caret.dispose();
    state.finished(false);
  }

  /** Whether the offset's line holds only blanks. */
  private static boolean isBlankLine(@NotNull Document document, int offset) {
    int line = document.getLineNumber(offset);
    return document.getCharsSequence().subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString().isBlank();
  }

  /** The blanks that start the offset's line, up to the offset. */
  private static @NotNull String lineIndent(@NotNull Document document, int offset) {
    CharSequence chars = document.getCharsSequence();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    int end = lineStart;
    while (end < offset && (chars.charAt(end) == ' ' || chars.charAt(end) == '\t')) end++;
    return chars.subSequence(lineStart, end).toString();
  }

  private static @Nullable Result computeValue(@NotNull Template.Variable variable, @NotNull ExpressionContext context) {
    Expression expression = variable.getExpression();
    Result result = expression == null ? null : expression.calculateResult(context);
    Expression defaultValue = variable.getDefaultValueExpression();
    if (result == null && defaultValue != null && defaultValue != expression) result = defaultValue.calculateResult(context);
    if (result == null && expression != null) {
      // the first choice, as if it was taken from the list
      LookupElement[] items = expression.calculateLookupItems(context);
      if (items != null && items.length > 0) result = new TextResult(items[0].getLookupString());
    }
    return result;
  }

  @Override
  public @Nullable Template getActiveTemplate(@NotNull Editor editor) {
    TemplateState state = STATES.get(editor);
    return state == null ? null : state.getTemplate();
  }

  @Override
  public void finishTemplate(@NotNull Editor editor) {
    TemplateState state = STATES.get(editor);
    if (state != null) state.finish(false);
  }

  /** Tab and Enter go to the next variable of the editor's template, Tab expands a template by its key; false if neither. */
  public boolean nextOrExpand(@NotNull Editor editor, char c) {
    TemplateState state = STATES.get(editor);
    if (state != null) state.nextVariable();
    return state != null || c == '\t' && TemplatesByKey.expand(myProject, editor);
  }

  final class Context implements ExpressionContext {
    private final Editor myEditor;
    private final int myStartOffset;
    private final Map<String, Result> myValues;
    /** The variables whose values were computed from others'. */
    private final Set<String> myDependents = new HashSet<>();
    private String myComputed;

    Context(@NotNull Editor editor, int startOffset, @NotNull Map<String, Result> values) {
      myEditor = editor;
      myStartOffset = startOffset;
      myValues = values;
    }

    @Override
    public @NotNull Project getProject() {
      return myProject;
    }

    @Override
    public @Nullable Editor getEditor() {
      return myEditor;
    }

    @Override
    public int getStartOffset() {
      return myStartOffset;
    }

    @Override
    public @Nullable PsiElement getPsiElementAtStartOffset() {
      PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(myEditor.getDocument());
      return file == null ? null : file.findElementAt(myStartOffset);
    }

    @Nullable Result compute(@NotNull Template.Variable variable) {
      myComputed = variable.getName();
      try {
        return computeValue(variable, this);
      }
      finally {
        myComputed = null;
      }
    }

    boolean isDependent(@NotNull String variableName) {
      return myDependents.contains(variableName);
    }

    void setValue(@NotNull String variableName, @Nullable Result value) {
      myValues.put(variableName, value);
    }

    @Override
    public @Nullable TextResult getVariableValue(@NotNull String variableName) {
      if (myComputed != null) myDependents.add(myComputed);
      Result value = myValues.get(variableName);
      return value == null || value instanceof TextResult ? (TextResult)value : new TextResult(value.toString());
    }
  }
}
