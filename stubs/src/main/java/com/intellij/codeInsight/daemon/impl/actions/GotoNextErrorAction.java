// Stand-in for the host: GotoNextErrorAction ("GotoNextError"), the caret to the next problem that the registered annotators and local inspections report in the file.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * The problems are the annotations of weak-warning level and above that the registered {@code annotator}s of the file's
 * language make, and what its registered {@code localInspection}s enabled by default report (not as INFORMATION). The
 * caret goes to the start of the first one after it, else of the first in the file.
 */
public class GotoNextErrorAction extends CodeInsightAction {
  @Override
  protected @NotNull CodeInsightActionHandler getHandler() {
    return (project, editor, file) -> {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      TreeSet<Integer> starts = ReadAction.compute(() -> problemStarts(file));
      Integer next = starts.higher(editor.getCaretModel().getOffset());
      if (next == null && !starts.isEmpty()) next = starts.first();
      if (next == null) return;
      editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(next);
    };
  }

  private static @NotNull TreeSet<Integer> problemStarts(@NotNull PsiFile file) {
    List<PsiElement> elements = new ArrayList<>(List.of(file));
    elements.addAll(PsiTreeUtil.findChildrenOfType(file, PsiElement.class));
    TreeSet<Integer> starts = new TreeSet<>();
    String language = file.getLanguage().getID();
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.annotator")) {
      if (!(extension.getInstance() instanceof Annotator annotator) || !language.equals(extension.getAttribute("language"))) continue;
      AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), false);
      for (PsiElement element : elements) holder.runAnnotatorWithContext(element, annotator);
      for (Annotation annotation : holder.getAnnotations()) {
        if (annotation.getSeverity().compareTo(HighlightSeverity.WEAK_WARNING) >= 0) starts.add(annotation.getStartOffset());
      }
    }
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.localInspection")) {
      if (!(extension.getInstance() instanceof LocalInspectionTool tool) || !language.equals(extension.getAttribute("language"))
          || "false".equals(extension.getAttribute("enabledByDefault"))) continue;
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, true);
      PsiElementVisitor visitor = tool.buildVisitor(holder, true, new LocalInspectionToolSession(file, file.getTextRange()));
      for (PsiElement element : elements) element.accept(visitor);
      for (ProblemDescriptor problem : holder.getResults()) {
        if (problem.getTextRange() != null && problem.getHighlightType() != ProblemHighlightType.INFORMATION) starts.add(problem.getTextRange().getStartOffset());
      }
    }
    return starts;
  }
}
