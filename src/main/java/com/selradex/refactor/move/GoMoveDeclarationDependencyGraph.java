/*
 * Checks a planned move of Go declarations into another package or directory and finds what else
 * it affects. It adds usages that must be rewritten, collects conflicts for each selected
 * declaration and links the selected declarations that those conflicts point at. Conflicts cover
 * init and main behaviour, split multi-value initializers, iota sequences, loss of access to
 * unexported names, methods separated from their types, name clashes and interface implementation.
 * Two caches are built lazily: the refined list of elements to move, which memberChanged clears,
 * and the dependency map, which invalidateCaches clears. willBeMoved reads the refined list, so
 * each conflict check uses the current selection.
 */
package com.selradex.refactor.move;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.ui.GoDeclarationDependencyGraph;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.google.common.base.Predicates;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

class GoMoveDeclarationDependencyGraph extends GoDeclarationDependencyGraph {
  /**
   * Outermost elements that will move, sorted by start offset, or null until
   * getDeclarationsToMoveRefined builds it. When every definition of a spec, or every spec of a
   * declaration, is selected, the parent stands in for its children.
   */
  private List<GoCompositeElement> myDeclarationsToMoveRefined;
  /**
   * Maps a selected declaration to the selected declarations whose conflicts point into it, or
   * null until getDependencies builds it.
   */
  private MultiMap<GoNamedElement, GoNamedElement> myDependencies;

  GoMoveDeclarationDependencyGraph(@NotNull List<GoDeclarationInfo> infos) {
    super(infos);
  }
  
  @TestOnly
  GoMoveDeclarationDependencyGraph(@NotNull String protocol, @NotNull List<GoDeclarationInfo> infos) {
    super(protocol, infos);
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // The base usages go into a hash set, so a usage equal to one added below is kept once.
    Set<UsageInfo> usages = ContainerUtil.newHashSet(super.findUsages());
    getInfosToRefactor().forEach(info -> {
      GoNamedElement declaration = info.getDeclaration();
      // Methods and declarations that already sit in the target package get no extra usages.
      // References inside the moved code are skipped because they move along with it.
      if (!(declaration instanceof GoMethodDeclaration) && isNotFromTargetPackage(declaration.getContainingFile())) {
        for (PsiReference reference : info.findReferences()) {
          if (!willBeMoved(reference.getElement())) {
            usages.add(new GoMoveUsageInfo(reference));
          }
        }
      }
    });
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected @NotNull MultiMap<PsiElement, @Nls String> getConflictsInternal(@NotNull GoDeclarationInfo info) {
    MultiMap<PsiElement, @Nls String> conflicts = MultiMap.createLinkedSet();
    GoNamedElement declaration = info.getDeclaration();
    String name = declaration.getName();
    if (info.isToRefactor()) {
      if (declaration instanceof GoFunctionDeclaration) {
        // Moving init without changing its visibility is reported because the move affects
        // initialization order.
        if ("init".equals(name) && !info.isToChangeVisibility()) {
          conflicts.putValue(declaration, GoBundle
            .message("go.refactoring.move.affect.initialization.order.validation.message", GoRefactoringUtil.htmlEmphasize(declaration)));
        }
      }
      else if (declaration instanceof GoVarDefinition) {
        GoVarSpec spec = (GoVarSpec)declaration.getParent();
        List<GoVarDefinition> definitions = spec.getDefinitionList();
        List<GoExpression> expressions = spec.getExpressionList();
        // Example: `var a, b = f()` has two definitions and one expression; if b stays while a
        // moves, the single initializer would be split, so every definition in the spec is
        // flagged. When the counts match, each definition has its own expression and nothing is
        // reported.
        if (definitions.size() != expressions.size() && definitions.stream().anyMatch(Predicates.not(it -> willBeMoved(it)))) {
          for (GoVarDefinition definition : definitions) {
            conflicts.putValue(definition, GoBundle
              .message("go.refactoring.move.break.initialization.validation.message", GoRefactoringUtil.htmlEmphasize(declaration),
                       GoRefactoringUtil.htmlEmphasize(definition)));
          }
        }
      }
      else if (declaration instanceof GoConstDefinition) {
        GoConstSpec spec = (GoConstSpec)declaration.getParent();
        GoConstDeclaration constant = (GoConstDeclaration)spec.getParent();
        Collection<GoConstSpec> iotaDefinitions = collectIotaSpecs(constant);
        // A conflict arises only when this spec lies in the iota run and either the const block
        // holds specs outside that run or some spec of the run stays. The first spec of the run is
        // skipped because it carries the iota expression; the later specs, whose values depend on
        // their position, are flagged.
        if (iotaDefinitions.contains(spec) && (constant.getSpecList().size() != iotaDefinitions.size() ||
                                               iotaDefinitions.stream().anyMatch(Predicates.not(it -> willBeMoved(it))))) {
          StreamEx.of(iotaDefinitions)
            .skip(1)
            .flatCollection(GoConstSpec::getDefinitionList)
            .forEach(definition -> conflicts.putValue(definition,
                                                      GoBundle.message("go.refactoring.move.value.will.change.validation.message",
                                                                       GoRefactoringUtil.htmlEmphasize(definition),
                                                                       CommonRefactoringUtil.htmlEmphasize("iota"))));
        }
      }
      // The checks in this branch run only when the declaration leaves its directory or package.
      if (isNotFromTargetDirectoryOrPackage(declaration)) {
        // An unexported declaration cannot be reached from its old package after the move, so each
        // reference that stays behind is checked for access.
        if (!info.isExported()) {
          for (PsiReference reference : info.findReferences()) {
            PsiElement usage = reference.getElement();
            if (!willBeMoved(usage)) {
              checkWillBeAccessible(conflicts, declaration, usage);
            }
          }
        }
        // For a var or const, the spec's type reference and the names used in its initializer may
        // point to unexported declarations that stay behind; each of these is checked from the new
        // location.
        if (declaration instanceof GoVarOrConstDefinition) {
          Collection<GoReferenceExpressionBase> additionalUsages = new SmartList<>();
          GoType type = ((GoVarOrConstSpec)declaration.getParent()).getType();
          if (type != null) {
            ContainerUtil.addIfNotNull(additionalUsages, type.getTypeReferenceExpression());
          }
          GoExpression expression = ((GoVarOrConstDefinition)declaration).findExpression();
          if (expression != null) {
            additionalUsages.addAll(GoRefactoringUtil.collectReferencesToNamedElements(expression));
          }
          for (GoReferenceExpressionBase usage : additionalUsages) {
            PsiElement usageDeclaration = usage.resolve();
            if (usageDeclaration instanceof GoNamedElement && !isExported((GoNamedElement)usageDeclaration) &&
                !willBeMoved(usageDeclaration)) {
              checkWillBeAccessible(conflicts, usageDeclaration, usage, declaration);
            }
          }
        }
        // Names used inside the moved declaration that resolve to unexported declarations staying
        // behind would become unreachable.
        for (GoReferenceExpressionBase usage : GoRefactoringUtil.collectReferencesToNamedElements(declaration)) {
          PsiElement usageDeclaration = usage.resolve();
          if (usageDeclaration instanceof GoNamedElement && !isExported(((GoNamedElement)usageDeclaration)) &&
              !willBeMoved(usageDeclaration)) {
            checkWillBeAccessible(conflicts, usageDeclaration, usage);
          }
        }
        // In Go, methods must be declared in the same package as their receiver type, so every
        // method of a moved type that stays is reported.
        if (declaration instanceof GoTypeSpec) {
          GoTypeSpec typeSpec = (GoTypeSpec)declaration;
          for (GoNamedSignatureOwner method : typeSpec.getMethods()) {
            if (!willBeMoved(method)) {
              conflicts.putValue(method, getNonLocalMessage(typeSpec, method));
            }
          }
          GoType type = typeSpec.getSpecType().getType();
          if (type instanceof GoStructType) {
            for (GoFieldDeclaration fieldDeclaration : ((GoStructType)type).getFieldDeclarationList()) {
              for (GoFieldDefinition fieldDefinition : fieldDeclaration.getFieldDefinitionList()) {
                // Unexported struct fields lose access for code that stays, so each field
                // reference outside the moved code is checked.
                if (!isExported(fieldDefinition)) {
                  GoReferencesSearch.search(fieldDefinition, fieldDefinition.getUseScope()).forEach(reference -> {
                    PsiElement usage = reference.getElement();
                    if (!willBeMoved(usage)) {
                      checkWillBeAccessible(conflicts, fieldDefinition, usage);
                    }
                  });
                }
              }
            }
          }
        }
        else if (declaration instanceof GoMethodDeclaration) {
          GoMethodDeclaration method = (GoMethodDeclaration)declaration;
          // A moved method whose receiver type stays is reported on that type, which is the
          // reverse case of the method check above.
          GoTypeSpec typeSpec = method.resolveTypeSpec();
          if (typeSpec != null && !willBeMoved(typeSpec)) {
            conflicts.putValue(typeSpec, getNonLocalMessage(typeSpec, method));
          }
        }
        else if (declaration instanceof GoFunctionDeclaration && GoPsiUtil.isMainFunction(declaration) && !myPackageName.equals("main")) {
          String main = GoRefactoringUtil.htmlEmphasize(declaration);
          conflicts.putValue(declaration, GoBundle
            .message("go.refactoring.move.function.will.not.start.application.validation.message", main, main));
        }
        // Methods are left out because in Go a method name is scoped to its receiver type and
        // cannot clash at package level. The callback returns true so that the search reports
        // every duplicate.
        if (name != null && !(declaration instanceof GoMethodDeclaration)) {
          findDuplicateConflicts(name, declaration.getManager(), it -> {
            GoDuplicatesSearch.Duplicate holder = (GoDuplicatesSearch.Duplicate)it;
            GoNamedElement duplicate = holder.duplicatedElement;
            conflicts.putValue(duplicate, getRedeclareMessage(declaration, duplicate));
            return true;
          });
        }
      }
    }
    if (info.isToChangeVisibility()) {
      if (declaration instanceof GoMethodDeclaration) {
        GoMethodDeclaration method = (GoMethodDeclaration)declaration;
        GoTypeSpec typeSpec = method.resolveTypeSpec();
        if (typeSpec != null) {
          // Each interface method that this method implements yields a conflict on the interface's
          // type spec, since changing the method's visibility changes its name.
          GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.execute(GoGotoUtil.param(method), it -> {
            GoNamedSignatureOwner methodSpec = (GoNamedSignatureOwner)it;
            GoTypeSpec anInterface = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoTypeSpec.class);
            if (anInterface != null) {
              conflicts.putValue(anInterface, GoBundle
                .message("go.refactoring.move.type.will.not.implement.interface.validation.message", GoRefactoringUtil.htmlEmphasize(typeSpec),
                         GoRefactoringUtil.htmlEmphasize(anInterface)));
            }
            return true;
          });
        }
      }
      else if (declaration instanceof GoFunctionDeclaration) {
        // Giving main or init a changed visibility changes its name, so it no longer starts the
        // program or runs initialization.
        if (GoPsiUtil.isMainFunction(declaration)) {
          conflicts.putValue(declaration, GoBundle.message("go.refactoring.move.exported.function.will.not.start.application" +
                                                           ".validation.message", GoRefactoringUtil.htmlEmphasize(declaration)));
        }
        else if ("init".equals(name)) {
          conflicts.putValue(declaration, GoBundle.message("go.refactoring.move.exported.function.will.not.perform.initialization" +
                                                           ".validation.message", GoRefactoringUtil.htmlEmphasize(declaration)));
        }
      }
    }
    return conflicts;
  }

  /**
   * Returns the run of specs that starts at the first spec whose expressions mention iota.
   * Trailing specs with explicit expressions that do not use iota are dropped from the end.
   * Example: for [A = iota, B, C, D = 5], fromIndex is 0; the backward loop sets toIndex to 3 at D
   * and stops at C, which is empty, so the result is [A, B, C]. With no iota, both indexes equal
   * the size and the list is empty.
   */
  private static List<GoConstSpec> collectIotaSpecs(GoConstDeclaration constant) {
    List<GoConstSpec> specs = constant.getSpecList();
    int fromIndex = specs.size();
    int toIndex = fromIndex;
    for (int i = 0; i < specs.size(); i++) {
      GoConstSpec spec = specs.get(i);
      if (spec.getExpressionList().stream().anyMatch(GoMoveDeclarationDependencyGraph::containsIota)) {
        fromIndex = i;
        break;
      }
    }
    // The loop stops at the first spec that is empty or uses iota, scanning from the end, so
    // toIndex ends at the lowest index of the trailing explicit specs.
    for (int i = specs.size() - 1; i > fromIndex; i--) {
      List<GoExpression> expressions = specs.get(i).getExpressionList();
      if (expressions.isEmpty() || ContainerUtil.exists(expressions, GoMoveDeclarationDependencyGraph::containsIota)) {
        break;
      }
      toIndex = i;
    }
    return fromIndex < toIndex ? specs.subList(fromIndex, toIndex) : Collections.emptyList();
  }

  /**
   * Walks the expression subtree and stops at the first iota element found.
   */
  private static boolean containsIota(@NotNull GoExpression expression) {
    Ref<Boolean> found = new Ref<>(false);
    expression.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (GoPsiImplUtil.isIota(element)) {
          found.set(true);
          stopWalking();
        }
        else {
          super.visitElement(element);
        }
      }
    });
    return found.get();
  }

  /**
   * An element counts as moved when it lies inside a refined element. It also counts when it lies
   * inside the initializer of a moved var or const definition, because that initializer sits in
   * the spec's expression list and not under the definition itself.
   */
  private boolean willBeMoved(@NotNull PsiElement element) {
    for (GoCompositeElement declaration : getDeclarationsToMoveRefined()) {
      if (PsiTreeUtil.isAncestor(declaration, element, false)) {
        return true;
      }
      if (declaration instanceof GoVarOrConstDefinition &&
          PsiTreeUtil.isAncestor(((GoVarOrConstDefinition)declaration).findExpression(), element, false)) {
        return true;
      }
    }
    return false;
  }

  private static @Nls @NotNull String getNonLocalMessage(@NotNull GoTypeSpec typeSpec, @NotNull GoNamedSignatureOwner method) {
    String s = GoBundle.message("go.refactoring.move.type.will.become.non.local.for.method.validation.message",
                                GoRefactoringUtil.htmlEmphasize(typeSpec), GoRefactoringUtil.htmlEmphasize(method));
    return s;
  }

  private static @Nls @NotNull String getRedeclareMessage(@NotNull GoNamedElement declaration, @NotNull GoNamedElement duplicate) {
    String type = UsageViewUtil.getType(declaration);
    String name = StringUtil.notNullize(declaration.getName());
    String redeclareMessage = GoRefactoringUtil.getRedeclareMessage(type, name, duplicate);
    return redeclareMessage;
  }
  
  /**
   * Builds the refined list by merging: when all definitions of a spec are queued, they are
   * replaced by the spec, and when all specs of a declaration are queued, they are replaced by the
   * declaration. Example: selecting both a and b of a lone `var a, b int` first yields the spec,
   * then the whole var declaration.
   */
  @NotNull
  List<GoCompositeElement> getDeclarationsToMoveRefined() {
    if (myDeclarationsToMoveRefined == null) {
      myDeclarationsToMoveRefined = new ArrayList<>();
      Deque<GoCompositeElement> toProcess = getInfosToRefactor()
        .map(GoDeclarationInfo::getDeclaration)
        .select(GoCompositeElement.class)
        .toCollection(ArrayDeque::new);
      while (!toProcess.isEmpty()) {
        // peek leaves the head in place; after a merge, continue re-examines the new head, and the
        // merged parent, added at the tail, is examined later.
        GoCompositeElement element = toProcess.peek();
        if (element instanceof GoVarOrConstDefinition) {
          GoVarOrConstSpec spec = (GoVarOrConstSpec)element.getParent();
          List<GoVarOrConstDefinition> definitions = spec.getDefinitionList();
          if (toProcess.containsAll(definitions)) {
            toProcess.removeAll(definitions);
            toProcess.add(spec);
            continue;
          }
        }
        else if (element instanceof GoVarOrConstSpec) {
          GoVarOrConstDeclaration declaration = (GoVarOrConstDeclaration)element.getParent();
          List<GoVarOrConstSpec> specs = declaration.getSpecList();
          if (toProcess.containsAll(specs)) {
            toProcess.removeAll(specs);
            toProcess.add(declaration);
            continue;
          }
        }
        else if (element instanceof GoTypeSpec) {
          GoTypeDeclaration declaration = (GoTypeDeclaration)element.getParent();
          List<GoTypeSpec> specs = declaration.getTypeSpecList();
          if (toProcess.containsAll(specs)) {
            toProcess.removeAll(specs);
            toProcess.add(declaration);
            continue;
          }
        }
        // An element that cannot be merged is final and moves to the result.
        toProcess.remove(element);
        myDeclarationsToMoveRefined.add(element);
      }
      ContainerUtil.sort(myDeclarationsToMoveRefined, Comparator.comparing(it -> it.getTextRange().getStartOffset()));
    }
    return myDeclarationsToMoveRefined;
  }

  @Override
  public void memberChanged(GoDeclarationInfo info) {
    super.memberChanged(info);
    // The refined list depends on which members are selected, so it is rebuilt on the next
    // willBeMoved call.
    myDeclarationsToMoveRefined = null;
  }

  @Override
  protected void invalidateCaches() {
    super.invalidateCaches();
    // The dependency map is derived from conflicts, so it is cleared along with the base caches.
    myDependencies = null;
  }

  @Override
  public Set<? extends GoNamedElement> getDependent() {
    return getDependencies().keySet();
  }

  @Override
  public Set<? extends GoNamedElement> getDependenciesOf(GoNamedElement declaration) {
    return (Set<? extends GoNamedElement>)getDependencies().get(declaration);
  }

  /**
   * For each selected declaration, each conflict key is tied back to a selected declaration. A key
   * that is a reference is resolved, and a field maps to its enclosing type spec. Otherwise the
   * parents are walked up to the nearest selected named element. Example: moving method m while
   * its receiver type T stays gives a conflict keyed on T, so T maps to m.
   */
  private MultiMap<GoNamedElement, ? extends GoNamedElement> getDependencies() {
    if (myDependencies == null) {
      myDependencies = MultiMap.createLinkedSet();
      for (GoDeclarationInfo info : myInfos.values()) {
        if (!info.isToRefactor() && !info.isToChangeVisibility()) continue;
        GoNamedElement declaration = info.getDeclaration();
        for (PsiElement dependent : getConflicts(info).keySet()) {
          PsiReference reference = dependent.getReference();
          if (reference != null) {
            PsiElement element = reference.resolve();
            if (element instanceof GoFieldDefinition) {
              element = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTypeSpec.class);
            }
            if (element != declaration && element instanceof GoNamedElement && myInfos.containsKey(element)) {
              myDependencies.putValue((GoNamedElement)element, declaration);
              continue;
            }
          }
          // The walk stops at the declaration itself or at the file, so a conflict inside the
          // declaration's own subtree is not recorded.
          while (dependent != null && dependent != declaration && !(dependent instanceof GoFile)) {
            if (dependent instanceof GoNamedElement && myInfos.containsKey(dependent)) {
              myDependencies.putValue((GoNamedElement)dependent, declaration);
              break;
            }
            dependent = dependent.getParent();
          }
        }
      }
    }
    return myDependencies;
  }

  @Override
  public @Nullable @NlsContexts.Tooltip String getTooltip(GoDeclarationInfo info) {
    @NlsContexts.Tooltip StringBuilder builder = new StringBuilder();
    if (info.isToRefactor() || info.isToChangeVisibility()) {
      MultiMap<PsiElement, @Nls String> conflicts = getConflicts(info);
      if (!conflicts.isEmpty()) {
        for (String conflict : conflicts.values()) {
          builder.append(conflict).append('\n');
        }
      }
    }
    Set<? extends GoNamedElement> dependencies = getDependenciesOf(info.getDeclaration());
    if (!dependencies.isEmpty()) {
      builder.append(GoBundle.message("go.refactoring.move.required.by.validation.message", StringUtil
        .join(dependencies, it -> it.getName(), ", ")));
    }
    return StringUtil.nullize(builder.toString().trim());
  }
}
