// Stand-in for the host: ShowIntentionActionsAction ("ShowIntentionActions"), the intentions and quick fixes at the caret to choose from.
package com.intellij.codeInsight.intention.actions;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JDialog;
import javax.swing.JList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the registered intentions available at the caret, the quick fixes of the problems that the registered local
 * inspections of the file's language report over the caret and the fixes of the annotations that its registered
 * annotators make over the caret; the list stays open in the editor until one is chosen, which runs it in a command (in
 * a write action when it asks to start in one), or it is closed (EditorEscape). A row is selected, the first when the list
 * opens; EditorDown and EditorUp move it and EditorChooseLookupItem (or a typed Enter) chooses it. On a screen the list is
 * shown in a small window, with the selected row, where a double-click chooses.
 */
public class ShowIntentionActionsAction extends AnAction {
  private static final Key<OpenList> OPEN = Key.create("ShowIntentionActionsAction.open");

  /** The list open in an editor: the names to choose from and what each runs, the selected row, and its window and list on a screen. */
  private record OpenList(@NotNull Project project, @NotNull Map<String, Runnable> choices, @Nullable JDialog window,
                          @Nullable JList<String> list, @NotNull AtomicInteger selected) {
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null) return;
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    Map<String, Runnable> choices = ReadAction.compute(() -> choices(project, editor));
    hide(editor);
    if (choices.isEmpty()) return;
    JDialog window = null;
    JList<String> list = null;
    if (!GraphicsEnvironment.isHeadless()) {
      window = new JDialog((Frame)null, getClass().getSimpleName());
      JList<String> shown = new JList<>(choices.keySet().toArray(new String[0]));
      shown.setSelectedIndex(0);
      shown.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent event) {
          if (event.getClickCount() >= 2 && shown.getSelectedValue() != null) choose(editor, shown.getSelectedValue());
        }
      });
      window.add(shown);
      window.pack();
      window.setVisible(true);
      list = shown;
    }
    editor.putUserData(OPEN, new OpenList(project, choices, window, list, new AtomicInteger()));
  }

  /** The names of the list open in the editor, in order, or null when none is open. */
  public static @Nullable List<String> getOpenList(@NotNull Editor editor) {
    OpenList open = editor.getUserData(OPEN);
    return open == null ? null : List.copyOf(open.choices().keySet());
  }

  /** Moves the selected row of the editor's open list by delta, within the list; false when no list is open. */
  public static boolean moveSelection(@NotNull Editor editor, int delta) {
    OpenList open = editor.getUserData(OPEN);
    if (open == null) return false;
    open.selected().set(Math.max(0, Math.min(open.choices().size() - 1, open.selected().get() + delta)));
    if (open.list() != null) open.list().setSelectedIndex(open.selected().get());
    return true;
  }

  /** Chooses the selected row of the editor's open list (see {@link #choose}); false when no list is open. */
  public static boolean chooseSelected(@NotNull Editor editor) {
    OpenList open = editor.getUserData(OPEN);
    if (open == null) return false;
    choose(editor, List.copyOf(open.choices().keySet()).get(open.selected().get()));
    return true;
  }

  /** Closes the editor's open list and runs its choice of that name in a command. */
  public static void choose(@NotNull Editor editor, @NotNull String name) {
    OpenList open = editor.getUserData(OPEN);
    if (open == null || !open.choices().containsKey(name)) return;
    hide(editor);
    CommandProcessor.getInstance().executeCommand(open.project(), open.choices().get(name), name, null);
  }

  /** The item's run, inside a write action only when the item asks to start in one. */
  private static @NotNull Runnable inWriteActionIfAsked(@NotNull FileModifier item, @NotNull Runnable run) {
    return item.startInWriteAction() ? () -> WriteAction.run(run::run) : run;
  }

  /** Closes the list open in the editor, if any. */
  public static void hide(@NotNull Editor editor) {
    OpenList open = editor.getUserData(OPEN);
    if (open == null) return;
    editor.putUserData(OPEN, null);
    if (open.window() != null) open.window().dispose();
  }

  private static @NotNull Map<String, Runnable> choices(@NotNull Project project, @NotNull Editor editor) {
    Map<String, Runnable> choices = new LinkedHashMap<>();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return choices;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.intentionAction")) {
      if (extension.getInstance() instanceof IntentionAction intention && intention.isAvailable(project, editor, file)) {
        choices.put(intention.getText(), inWriteActionIfAsked(intention, () -> intention.invoke(project, editor, file)));
      }
    }
    int caret = editor.getCaretModel().getOffset();
    List<PsiElement> elements = elements(file);
    for (ProblemDescriptor problem : problems(file, elements)) {
      TextRange range = problem.getTextRange();
      if (range == null || caret < range.getStartOffset() || caret > range.getEndOffset() || problem.getFixes() == null) continue;
      // a fix that also works as an intention runs as one, in the editor
      for (LocalQuickFix fix : problem.getFixes()) {
        choices.put(fix.getName(), inWriteActionIfAsked(fix, fix instanceof LocalQuickFixAndIntentionActionOnPsiElement intention
                                                             ? () -> intention.invoke(project, editor, file) : () -> fix.applyFix(project, problem)));
      }
    }
    for (Annotation annotation : annotations(file, elements)) {
      if (caret < annotation.getStartOffset() || caret > annotation.getEndOffset()) continue;
      for (IntentionAction fix : annotation.getQuickFixes()) {
        if (fix.isAvailable(project, editor, file)) choices.put(fix.getText(), inWriteActionIfAsked(fix, () -> fix.invoke(project, editor, file)));
      }
    }
    return choices;
  }

  /** The file and the elements below it. */
  public static @NotNull List<PsiElement> elements(@NotNull PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        elements.add(element);
        super.visitElement(element);
      }
    });
    return elements;
  }

  /** The annotations that the registered annotators of the file's language make on its elements. */
  public static @NotNull List<Annotation> annotations(@NotNull PsiFile file, @NotNull List<PsiElement> elements) {
    List<Annotation> annotations = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.annotator")) {
      if (!(extension.getInstance() instanceof Annotator annotator) || !file.getLanguage().getID().equals(extension.getAttribute("language"))) continue;
      AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), false);
      for (PsiElement element : elements) holder.runAnnotatorWithContext(element, annotator);
      annotations.addAll(holder.getAnnotations());
    }
    return annotations;
  }

  /** The problems that the registered local inspections of the file's language, enabled by default, report on its elements. */
  public static @NotNull List<ProblemDescriptor> problems(@NotNull PsiFile file, @NotNull List<PsiElement> elements) {
    List<ProblemDescriptor> problems = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.localInspection")) {
      String language = extension.getAttribute("language");
      if (!(extension.getInstance() instanceof LocalInspectionTool tool) || language != null && !language.equals(file.getLanguage().getID())
          || "false".equals(extension.getAttribute("enabledByDefault"))) continue;
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, true);
      PsiElementVisitor visitor = tool.buildVisitor(holder, true, new LocalInspectionToolSession(file, file.getTextRange()));
      for (PsiElement element : elements) element.accept(visitor);
      problems.addAll(holder.getResults());
    }
    return problems;
  }
}
