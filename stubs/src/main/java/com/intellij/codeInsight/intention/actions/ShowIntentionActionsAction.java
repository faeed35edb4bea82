// Stand-in for the host: ShowIntentionActionsAction ("ShowIntentionActions"), the intentions and quick fixes at the caret to choose from.
package com.intellij.codeInsight.intention.actions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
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
import javax.swing.JDialog;
import javax.swing.JList;
import org.jetbrains.annotations.NotNull;

/**
 * On a screen, lists in a small window the registered intentions available at the caret and the quick fixes of the
 * problems that the registered local inspections of the file's language report over the caret; a double-click runs the
 * chosen one in a command and closes the window. Without a screen no list is shown and nothing is chosen.
 */
public class ShowIntentionActionsAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null || GraphicsEnvironment.isHeadless()) return;
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    Map<String, Runnable> choices = ReadAction.compute(() -> choices(project, editor));
    if (choices.isEmpty()) return;
    JDialog window = new JDialog((Frame)null, getClass().getSimpleName());
    JList<String> list = new JList<>(choices.keySet().toArray(new String[0]));
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() < 2 || list.getSelectedValue() == null) return;
        window.dispose();
        WriteCommandAction.runWriteCommandAction(project, list.getSelectedValue(), null, choices.get(list.getSelectedValue()));
      }
    });
    window.add(list);
    window.pack();
    window.setVisible(true);
  }

  private static @NotNull Map<String, Runnable> choices(@NotNull Project project, @NotNull Editor editor) {
    Map<String, Runnable> choices = new LinkedHashMap<>();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return choices;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.intentionAction")) {
      if (extension.getInstance() instanceof IntentionAction intention && intention.isAvailable(project, editor, file)) {
        choices.put(intention.getText(), () -> intention.invoke(project, editor, file));
      }
    }
    int caret = editor.getCaretModel().getOffset();
    for (ProblemDescriptor problem : problems(file)) {
      TextRange range = problem.getTextRange();
      if (range == null || caret < range.getStartOffset() || caret > range.getEndOffset() || problem.getFixes() == null) continue;
      for (LocalQuickFix fix : problem.getFixes()) choices.put(fix.getName(), () -> fix.applyFix(project, problem));
    }
    return choices;
  }

  /** The problems that the registered local inspections of the file's language report in it. */
  private static @NotNull List<ProblemDescriptor> problems(@NotNull PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        elements.add(element);
        super.visitElement(element);
      }
    });
    List<ProblemDescriptor> problems = new ArrayList<>();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.localInspection")) {
      String language = extension.getAttribute("language");
      if (!(extension.getInstance() instanceof LocalInspectionTool tool) || language != null && !language.equals(file.getLanguage().getID())) continue;
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, true);
      PsiElementVisitor visitor = tool.buildVisitor(holder, true, new LocalInspectionToolSession(file, file.getTextRange()));
      for (PsiElement element : elements) element.accept(visitor);
      problems.addAll(holder.getResults());
    }
    return problems;
  }
}
