/*
 * Holds the extract-interface settings on top of a declaration-info model built over a dependency
 * graph. The settings are the source type spec, whether that spec is renamed, and the new type
 * name. It also reports name clashes for the new type. The setters must run before getConflicts,
 * because getConflicts dereferences the stored spec and uses the stored name.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.ui.GoDeclarationInfoModel;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.VisibleForTesting;

@VisibleForTesting
public class GoExtractInterfaceInfoModel extends GoDeclarationInfoModel<GoExtractInterfaceDependencyGraph> {
  /**
   * Null until setTypeSpec runs, although the getter is declared non-null.
   */
  private GoTypeSpec myTypeSpec;
  /**
   * Decides whether a clash is worded as a type or an interface redeclaration.
   */
  private boolean myRenameTypeSpec;
  private String myNewTypeName;

  GoExtractInterfaceInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    super(new GoExtractInterfaceDependencyGraph(infos));
  }

  @TestOnly
  public GoExtractInterfaceInfoModel(GoExtractInterfaceDependencyGraph graph) {
    super(graph);
  }

  @NotNull
  GoTypeSpec getTypeSpec() {
    return myTypeSpec;
  }

  @VisibleForTesting
  public void setTypeSpec(@NotNull GoTypeSpec typeSpec) {
    myTypeSpec = typeSpec;
  }

  boolean isRenameTypeSpec() {
    return myRenameTypeSpec;
  }

  @VisibleForTesting
  public void setRenameTypeSpec(boolean renameTypeSpec) {
    myRenameTypeSpec = renameTypeSpec;
  }

  @NotNull
  String getNewTypeName() {
    return myNewTypeName;
  }

  @VisibleForTesting
  public void setNewTypeName(@NotNull String newTypeName) {
    myNewTypeName = newTypeName;
  }

  @Override
  @NotNull
  public MultiMap<PsiElement, String> getConflicts() {
    // Starts from the base model's conflicts and adds a redeclaration message for each duplicate
    // of the new name.
    MultiMap<PsiElement, String> conflicts = super.getConflicts();
    GoExtractInterfaceDependencyGraph dependencyGraph = getDependencyGraph();

    dependencyGraph.findDuplicateConflicts(myNewTypeName, myTypeSpec.getManager(), it -> {
      GoNamedElement declaration = it.duplicatedElement;

      // With renaming on, the clash is reported as a type redeclaration; otherwise it is reported
      // as an interface redeclaration.
      String declarationType = myRenameTypeSpec ? GoBundle.message("go.terms.type") : GoBundle.message("go.terms.interface");
      conflicts.putValue(declaration, GoRefactoringUtil.getRedeclareMessage(declarationType, myNewTypeName, declaration));
      // The callback returns true for every duplicate it receives.
      return true;
    });

    return conflicts;
  }
}
