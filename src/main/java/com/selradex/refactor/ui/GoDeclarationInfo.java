/*
 * Wraps one Go declaration as a selectable member, treating the checked state as selection for
 * refactoring and keeping the planned exported state in the base class's abstract flag. References
 * are searched once over the declaration's use scope and then cached.
 */
package com.selradex.refactor.ui;

import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferencesSearch;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.classMembers.MemberInfoBase;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoDeclarationInfo extends MemberInfoBase<GoNamedElement> {
  private Collection<PsiReference> myReferences;

  public GoDeclarationInfo(@NotNull GoNamedElement declaration) {
    super(declaration);
    displayName = declaration.getName();
    // Starting from current visibility makes isToChangeVisibility false until the flag is toggled.
    setExported(declaration.isPublic());
  }

  public boolean isToRefactor() {
    return isChecked();
  }
  
  public boolean isToChangeVisibility() {
    return getDeclaration().isPublic() != isExported();
  }


  @NotNull
  public GoNamedElement getDeclaration() {
    return getMember();
  }

  // the base class's "to abstract" flag holds the exported state
  public boolean isExported() {
    return isToAbstract();
  }

  public void setExported(boolean exported) {
    setToAbstract(exported);
  }

  @NotNull
  public Collection<PsiReference> findReferences() {
    // The search runs on the first call only; later calls return the same collection.
    if (myReferences == null) {
      GoNamedElement declaration = getDeclaration();
      myReferences = GoReferencesSearch.search(declaration, declaration.getUseScope()).findAll();
    }
    return myReferences;
  }
}
