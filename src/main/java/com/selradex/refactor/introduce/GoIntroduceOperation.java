/*
 * Carries one run of the refactoring between its steps. The project, editor, file and constant
 * flag are fixed at construction. The expression, its occurrences and the chosen name are filled
 * in later through setters as the run goes on.
 */
package com.selradex.refactor.introduce;

import com.selradex.psi.GoExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of introduce variable or constant: where it was invoked, and what it found to extract.
 */
public class GoIntroduceOperation {
  @NotNull private final Project myProject;
  @NotNull private final Editor myEditor;
  @NotNull private final PsiFile myFile;
  /**
   * True for a constant and false for a variable; it picks the form of the declaration and the
   * extra constant check.
   */
  private final boolean myConstant;
  @Nullable private GoExpression myExpression;
  /**
   * Starts as an empty list, so the getter never returns null before occurrences are set.
   */
  @NotNull private List<PsiElement> myOccurrences = Collections.emptyList();
  /**
   * Null until a name has been picked.
   */
  @Nullable private String myName;

  public GoIntroduceOperation(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, boolean constant) {
    myProject = project;
    myEditor = editor;
    myFile = file;
    myConstant = constant;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public Editor getEditor() {
    return myEditor;
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  public boolean isConstant() {
    return myConstant;
  }

  @Nullable
  public GoExpression getExpression() {
    return myExpression;
  }

  public void setExpression(@Nullable GoExpression expression) {
    myExpression = expression;
  }

  @NotNull
  public List<PsiElement> getOccurrences() {
    return myOccurrences;
  }

  public void setOccurrences(@NotNull List<PsiElement> occurrences) {
    myOccurrences = occurrences;
  }

  @Nullable
  public String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = name;
  }
}
