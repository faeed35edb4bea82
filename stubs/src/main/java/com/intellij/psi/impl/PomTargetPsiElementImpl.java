// Stand-in for the host: the PSI element of a non-PSI target; name, validity and navigation come from the target.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.pom.PomNamedTarget;
import com.intellij.pom.PomRenameableTarget;
import com.intellij.pom.PomTarget;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a target as a PSI element: name, rename, writability, validity and navigation go to the
 * target, equality and hash follow the target, the language is always Language.ANY, and the
 * element always counts as physical.
 */
public class PomTargetPsiElementImpl extends PsiElementBase implements PomTargetPsiElement {
  private final Project myProject;
  private final PomTarget myTarget;

  public PomTargetPsiElementImpl(@NotNull Project project, @NotNull PomTarget target) {
    myProject = project;
    myTarget = target;
  }

  @NotNull
  @Override
  public PomTarget getTarget() {
    return myTarget;
  }

  @Override
  public String getName() {
    return myTarget instanceof PomNamedTarget ? ((PomNamedTarget)myTarget).getName() : null;
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    if (!(myTarget instanceof PomRenameableTarget)) throw new IncorrectOperationException("Cannot rename " + myTarget);
    ((PomRenameableTarget<?>)myTarget).setName(name);
    return this;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(myProject);
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return Language.ANY;
  }

  @Override
  public boolean isValid() {
    return myTarget.isValid();
  }

  @Override
  public boolean isWritable() {
    return myTarget instanceof PomRenameableTarget && ((PomRenameableTarget<?>)myTarget).isWritable();
  }

  @Override
  public boolean isPhysical() {
    return true;
  }

  @Override
  public void navigate(boolean requestFocus) {
    myTarget.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myTarget.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return myTarget.canNavigateToSource();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PomTargetPsiElementImpl && ((PomTargetPsiElementImpl)o).myTarget.equals(myTarget);
  }

  @Override
  public int hashCode() {
    return myTarget.hashCode();
  }
}
