/*
 * Works out the validation conflicts of an extract-interface refactoring, one declaration at a
 * time, on top of a general declaration dependency graph. A method that lies outside the target
 * directory or package is flagged if it is unexported. Each named reference in its signature is
 * then resolved, and every unexported target is passed to the inherited checkWillBeAccessible.
 * getUnexportedMessage overrides a base-class hook to word that conflict, naming the using site as
 * a method specification when it sits inside a method declaration or method spec.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.ui.GoDeclarationDependencyGraph;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.VisibleForTesting;

@VisibleForTesting
public class GoExtractInterfaceDependencyGraph extends GoDeclarationDependencyGraph {
  GoExtractInterfaceDependencyGraph(@NotNull List<GoDeclarationInfo> infos) {
    super(infos);
  }

  @TestOnly
  public GoExtractInterfaceDependencyGraph(@NotNull String protocol, @NotNull List<GoDeclarationInfo> infos) {
    super(protocol, infos);
  }

  @Override
  @NotNull
  protected MultiMap<PsiElement, @Nls String> getConflictsInternal(@NotNull GoDeclarationInfo info) {
    // A linked-set multimap keeps messages in the order they were added and stores a repeated
    // message for the same element only once.
    MultiMap<PsiElement, String> conflicts = MultiMap.createLinkedSet();
    // The cast assumes each info in this graph holds a signature owner; any other element kind
    // would throw ClassCastException.
    GoNamedSignatureOwner declaration = (GoNamedSignatureOwner)info.getDeclaration();
    // Declarations that stay in the target directory or package are not checked at all, so an
    // empty map is returned for them.
    if (isNotFromTargetDirectoryOrPackage(declaration)) {
      if (!info.isExported()) {
        String type = StringUtil.capitalize(UsageViewUtil.getType(declaration));
        String name = GoRefactoringUtil.htmlEmphasize(declaration);
        conflicts.putValue(declaration,
                           GoBundle.message("go.refactoring.extract.interface.unexported.method.specification.validation.message", type,
                                            name));
      }
      Collection<GoReferenceExpressionBase> references = new ArrayList<>();
      GoSignature signature = declaration.getSignature();
      // With no signature, no references are collected and only the export check above can report
      // a conflict.
      if (signature != null) {
        references.addAll(GoRefactoringUtil.collectReferencesToNamedElements(signature));
      }
      for (GoReferenceExpressionBase usage : references) {
        PsiElement usageDeclaration = usage.resolve();
        // A reference that resolves to null fails the instanceof test and is skipped, as is any
        // exported target.
        if (usageDeclaration instanceof GoNamedElement && !isExported((GoNamedElement)usageDeclaration)) {
          checkWillBeAccessible(conflicts, usageDeclaration, usage);
        }
      }
    }
    return conflicts;
  }

  @Override
  @Nls
  @NotNull
  protected String getUnexportedMessage(@NotNull PsiElement declaration, @NotNull PsiElement usage) {
    String descriptionDesc = GoRefactoringUtil.getDescription(declaration, false);
    GoCompositeElement usageDeclaration = GoRefactoringUtil.findDeclarationForElement(usage);
    String usageDesc;
    // When the usage is enclosed by a method declaration or method spec, it is described as the
    // method specification term plus its emphasized name; otherwise the usage's own description is
    // used.
    if (usageDeclaration instanceof GoMethodDeclaration || usageDeclaration instanceof GoMethodSpec) {
      String name = GoRefactoringUtil.htmlEmphasize((GoNamedElement)usageDeclaration);
      usageDesc = GoBundle.message("go.terms.method.specification") + " " + name;
    } else {
      usageDesc = GoRefactoringUtil.getDescription(usage, true);
    }
    return GoBundle.message("go.refactoring.extract.interface.unexported.not.be.accessible.validation.message", descriptionDesc, usageDesc);
  }
}
