/*
 * Reports names declared more than once in Go code. The visitor picks a scope search for each
 * container it meets: file top level, type specs, struct types, signatures, labels and blocks.
 * Each search runs through processDuplicates, which groups the found elements by key and registers
 * a problem with quick fixes on each member of any group of two or more. A separate path checks
 * the variable lists of short variable declarations, receive statements and range clauses for
 * names repeated on the left side. All problems go to the holder given at construction, and only
 * those whose source element lies in the holder's file are kept.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.inspections.GoDuplicatesSearch.Duplicate;
import com.selradex.inspections.GoDuplicatesSearch.LabelScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.SignatureOwnerScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.SignatureScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.StatementsHolderScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.StructScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.TopLevelScopeSearch;
import com.selradex.inspections.GoDuplicatesSearch.TypeSpecScopeSearch;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteImportQuickFix;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.quickfix.GoViewAllDuplicatesQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.REF;
import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.intellij.util.ObjectUtils.tryCast;

public class GoDuplicateInspection extends GoVisitor {

  /**
   * Receives every problem this visitor reports. The static helpers do not read it and take the
   * holder as a parameter instead, so processDuplicates can also be called from outside with
   * another holder.
   */
  @NotNull private final GoProblemsHolder myHolder;

  public GoDuplicateInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitGoFile(@NotNull GoFile file) {
    super.visitGoFile(file);
    // Scratch files skip only the top-level search. Their type specs and receiver types are still
    // searched below.
    if (!ScratchUtil.isScratch(file.getVirtualFile())) {
      processDuplicates(file, new TopLevelScopeSearch(), myHolder);
    }

    // Each type spec declared in this file gets its own search over its members.
    for (GoTypeSpec typeSpec : file.getTypes()) {
      processDuplicates(typeSpec, new TypeSpecScopeSearch(), myHolder);
    }

    // Methods in this file may have receivers whose type spec lives in another file, so those
    // specs are searched too. The set makes sure a spec shared by several methods is searched only
    // once. Specs from this file are left out because the loop above already covered them.
    Set<GoTypeSpec> processedSpecs = new HashSet<>();
    for (GoMethodDeclaration method : file.getMethods()) {
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecFromReceiver(method.getReceiver());
      // A receiver that does not lead to a type spec has no members to compare, so the method is
      // skipped.
      if (spec == null) continue;
      if (!file.equals(spec.getContainingFile()) && processedSpecs.add(spec)) {
        processDuplicates(spec, new TypeSpecScopeSearch(), myHolder);
      }
    }
  }

  @Override
  public void visitStructType(@NotNull GoStructType o) {
    super.visitStructType(o);
    PsiElement parent = o.getParent();
    // Struct types not placed directly under a spec type, such as anonymous struct fields or
    // literals, are always searched.
    if (!(parent instanceof GoSpecType)) {
      processDuplicates(o, new StructScopeSearch(), myHolder);
      return;
    }
    
    // named struct types are only checked here when declared inside a statement
    boolean isLocalType = Optional.of(parent)
      .map(p -> (GoTypeDeclaration)PsiTreeUtil.getParentOfType(p, GoTypeDeclaration.class, true, GoStatement.class))
      .map(PsiElement::getParent)
      .map(p -> p instanceof GoStatement)
      .orElse(false);
    
    // The parent search is strict and stops at the nearest statement. If no type declaration is
    // found, the Optional is empty and the flag is false, so a named struct outside any statement
    // is not searched here.
    if (isLocalType) {
      processDuplicates(o, new StructScopeSearch(), myHolder);
    }
  }

  @Override
  public void visitFunctionLit(@NotNull GoFunctionLit o) {
    super.visitFunctionLit(o);
    // A function literal has both parameter-like names and labels, so both searches run on it.
    processDuplicates(o, new SignatureOwnerScopeSearch(), myHolder);
    processDuplicates(o, new LabelScopeSearch(), myHolder);
  }

  @Override
  public void visitFunctionType(@NotNull GoFunctionType o) {
    super.visitFunctionType(o);
    // A function type has no body, so only its signature names are compared.
    processDuplicates(o, new SignatureScopeSearch(), myHolder);
  }

  @Override
  public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
    super.visitNamedSignatureOwner(o);
    // Named functions and methods get the same pair of searches as function literals.
    processDuplicates(o, new SignatureOwnerScopeSearch(), myHolder);
    processDuplicates(o, new LabelScopeSearch(), myHolder);
  }

  @Override
  public void visitBlock(@NotNull GoBlock o) {
    super.visitBlock(o);
    // Blocks that are the direct child of a signature owner are not searched here. Every other
    // block, such as an if, for or bare block, gets its own statements-holder search.
    if (!(o.getParent() instanceof GoSignatureOwner)) {
      processDuplicates(o, new StatementsHolderScopeSearch(), myHolder);
    }
  }

  @Override
  public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
    super.visitShortVarDeclaration(o);
    // With true, checkVarAssign counts only definitions that GoInspectionUtil.isPrimaryDefinition
    // rejects.
    checkVarAssign(o.getVarDefinitionList(), true);
  }

  @Override
  public void visitRecvStatement(@NotNull GoRecvStatement o) {
    super.visitRecvStatement(o);
    // Every non-blank definition on the left side of a receive counts.
    checkVarAssign(o.getVarDefinitionList(), false);
  }

  @Override
  public void visitRangeClause(@NotNull GoRangeClause o) {
    super.visitRangeClause(o);
    // Every non-blank range variable counts. For example, `for k, k := range m` yields two entries
    // under k, and both are flagged.
    checkVarAssign(o.getVarDefinitionList(), false);
  }

  /**
   * Groups the non-blank definitions by name and flags each member of a group of two or more,
   * offering a rename fix on each. An empty list registers nothing.
   */
  private void checkVarAssign(@NotNull List<GoVarDefinition> list, boolean ignoreFirstDefinition) {
    MultiMap<String, GoVarDefinition> namesMap = MultiMap.create();
    for (GoVarDefinition def : list) {
      if (!def.isBlank() && (!ignoreFirstDefinition || !GoInspectionUtil.isPrimaryDefinition(def))) {
        namesMap.putValue(def.getName(), def);
      }
    }
    for (Map.Entry<String, Collection<GoVarDefinition>> entry : namesMap.entrySet()) {
      String name = entry.getKey();
      Collection<GoVarDefinition> defs = entry.getValue();
      // Entries with a null name are skipped, and a name that occurs once is not a clash.
      if (name == null || defs.size() < 2) continue;
      for (GoVarDefinition def : defs) {
        myHolder.registerProblem(def, GoInspectionProblemUtil.message("go.inspection.problem.variable.repeated.on.left.side", REF),
                                 new GoRenameQuickFix(def));
      }
    }
  }

  /**
   * Does nothing for a null container. The set-backed multimap collapses equal Duplicate values
   * under one key, so only distinct entries are counted toward the two-or-more threshold.
   */
  public static <T extends PsiElement> void processDuplicates(@Nullable T container,
                                                              @NotNull GoDuplicatesSearch<T> search,
                                                              @NotNull GoProblemsHolder holder) {
    if (container == null) return;
    MultiMap<String, Duplicate> map = MultiMap.createSet();
    search.processAllElements(container, (key, duplicate) -> {
      // Lets a long search over a large container stop when the user cancels. Returning true tells
      // the search to keep going.
      ProgressIndicatorProvider.checkCanceled();
      map.putValue(key, duplicate);
      return true;
    });
    for (Map.Entry<String, Collection<Duplicate>> entry : map.entrySet()) {
      String name = entry.getKey();
      Collection<Duplicate> duplicates = entry.getValue();
      if (duplicates.size() <= 1) continue;
      // Interfaces may embed other interfaces that declare the same method. When GoPsiUtil judges
      // the overlap allowed, the group is not reported.
      if (container instanceof GoInterfaceType &&
          GoPsiUtil.allowedDuplicateMethodsFromOverlappingInterfaces(ContainerUtil.map(duplicates, duplicate -> duplicate.duplicatedElement),
                                                                     container)) continue;
      boolean elementsOfSameKind = areElementOfSameKind(duplicates);

      // The first method declaration in the group, if any, supplies the receiver type text used by
      // the messages. The text stays null when the group has no method declaration or its receiver
      // type is absent.
      GoMethodDeclaration methodDeclaration = (GoMethodDeclaration)ContainerUtil.getFirstItem(
        ContainerUtil.mapNotNull(duplicates, duplicate -> tryCast(duplicate.duplicatedElement, GoMethodDeclaration.class)));
      GoType receiverType = methodDeclaration != null ? methodDeclaration.getReceiverType() : null;
      String typeText = receiverType != null ? receiverType.getPresentationText() : null;

      // With exactly two duplicates, each one gets a fix that navigates to the other's source
      // element. For example, if a and b are the two, a's problem points to b and b's problem
      // points to a.
      if (duplicates.size() == 2) {
        Iterator<Duplicate> iterator = duplicates.iterator();
        Duplicate firstItem = iterator.next();
        Duplicate secondItem = iterator.next();
        registerProblem(holder, name, firstItem, elementsOfSameKind, typeText, createNavigateQuickFixes(secondItem));
        registerProblem(holder, name, secondItem, elementsOfSameKind, typeText, createNavigateQuickFixes(firstItem));
      }
      else {
        // With three or more duplicates, a single view-all fix is built once and shared by every
        // problem in the group.
        GoViewAllDuplicatesQuickFix<T> defaultQuickFix = new GoViewAllDuplicatesQuickFix<>(name, container, search);
        for (Duplicate duplicate : duplicates) {
          registerProblem(holder, name, duplicate, elementsOfSameKind, typeText, defaultQuickFix);
        }
      }
    }
  }

  @Nullable
  private static LocalQuickFix createNavigateQuickFixes(@NotNull Duplicate secondItem) {
    return secondItem.sourceElement.isValid() ? new GoNavigateToQuickFix(secondItem.sourceElement, GoBundle.message("go.terms.duplicate")) : null;
  }

  /**
   * Walks the group in order and compares each element with the one before it. An element passes
   * if it is an instance of the previous element's class, or if both are field definitions. An
   * empty or single-element group counts as same kind.
   */
  private static boolean areElementOfSameKind(@NotNull Collection<Duplicate> duplicates) {
    GoNamedElement prevElement = null;
    for (Duplicate duplicate : duplicates) {
      GoNamedElement element = duplicate.duplicatedElement;
      if (prevElement != null) {
        if (!prevElement.getClass().isInstance(element) && (!GoPsiImplUtil.isFieldDefinition(element) || !GoPsiImplUtil.isFieldDefinition(prevElement))) {
          return false;
        }
      }
      prevElement = element;
    }
    return true;
  }

  private static void registerProblem(@NotNull GoProblemsHolder holder,
                                      @NotNull String name,
                                      @NotNull Duplicate duplicate,
                                      boolean sameKindElements,
                                      @Nullable String typeName,
                                      @Nullable LocalQuickFix defaultFix) {
    PsiElement sourceElement = duplicate.sourceElement;
    // Duplicates whose source lies in another file are dropped here. A clash that spans two files
    // is therefore reported only in the file currently being inspected.
    if (!sourceElement.getContainingFile().equals(holder.getFile())) return;

    List<LocalQuickFix> fixes = new ArrayList<>();
    // Repeated imports of the same kind also offer optimizing imports and deleting the import.
    if (sameKindElements && sourceElement instanceof GoImportSpec) {
      fixes.add(GoUnusedImportInspection.OPTIMIZE_QUICK_FIX);
      fixes.add(new GoDeleteImportQuickFix());
    }

    ContainerUtil.addIfNotNull(fixes, defaultFix);
    // The highlight goes on the identifier when the element has one, and on the whole element
    // otherwise.
    PsiElement identifier = sourceElement instanceof GoNamedElement ? ((GoNamedElement)sourceElement).getIdentifier() : null;
    holder.registerProblem(identifier != null ? identifier : sourceElement, getErrorMessage(name, duplicate, sameKindElements, typeName),
                           fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  @NotNull
  private static GoInspectionMessage getErrorMessage(@NotNull String name, @NotNull Duplicate duplicate, boolean sameKindElements, @Nullable String type) {
    GoNamedElement e = duplicate.duplicatedElement;
    if (e instanceof GoImportSpec) {
      return sameKindElements 
             ? GoInspectionProblemUtil.message("go.inspection.problem.name.redeclared.as.imported.package", code(name))
             : GoInspectionProblemUtil.message("go.inspection.problem.name.collides.with.name.declared.in.this.package", code(name));
    }

    if (e instanceof GoLabelDefinition) {
      return GoInspectionProblemUtil.message("go.inspection.problem.label.already.defined", REF);
    }

    if (e instanceof GoParamDefinition) {
      return sameKindElements 
             ? GoInspectionProblemUtil.message("go.inspection.problem.duplicate.argument", REF)
             : GoInspectionProblemUtil.message("go.inspection.problem.name.redeclared.in.this.function", REF);
    }

    if (GoPsiImplUtil.isFieldDefinition(e)) {
      // A field that clashes with an element of another kind, when the receiver type text is
      // known, gets the field-and-method message. Every other field clash is reported as a
      // duplicate field.
      return !sameKindElements && type != null 
             ? GoInspectionProblemUtil.message("go.inspection.problem.type.has.same.named.field.and.method", code(type), REF)
             : GoInspectionProblemUtil.message("go.inspection.problem.duplicate.field", REF);
    }

    if (e instanceof GoMethodDeclaration && type != null) {
      return sameKindElements 
             ? GoInspectionProblemUtil.message("go.inspection.problem.method.redeclared", code(type + "." + name))
             : GoInspectionProblemUtil.message("go.inspection.problem.type.has.both.field.and.method.with.name", code(type), code(name));
    }

    if (e instanceof GoMethodSpec) {
      return GoInspectionProblemUtil.message("go.inspection.problem.duplicate.method", code(name));
    }

    String description = getProblemElementDescription(duplicate.sourceElement, e, name);
    // The block wording is used only when the duplicate is in the same file as the source and has
    // an enclosing block. Otherwise the clash is worded as package-level.
    return e.getContainingFile() == duplicate.sourceElement.getContainingFile() && PsiTreeUtil.getParentOfType(e, GoBlock.class) != null
           ? GoInspectionProblemUtil.message("go.inspection.problem.name.redeclared.in.this.block", description)
           : GoInspectionProblemUtil.message("go.inspection.problem.name.redeclared.in.this.package", description);
  }

  /**
   * Returns REF when the source is a named element with an identifier. Otherwise it names the
   * duplicate by its usage-view type, capitalized and followed by the code-formatted name; a type
   * word of function with name f becomes Function and then f as code. When that type word is
   * empty, only the code-formatted name is returned.
   */
  @NotNull
  @NonNls
  private static String getProblemElementDescription(@NotNull PsiElement sourceElement, @NotNull GoNamedElement duplicateElement,
                                                     @NotNull String name) {
    if (sourceElement instanceof GoNamedElement && ((GoNamedElement)sourceElement).getIdentifier() != null) {
      return REF;
    }
    String description = UsageViewUtil.getType(duplicateElement);
    return StringUtil.isNotEmpty(description) ? StringUtil.capitalize(description) + ' ' + code(name) : code(name);
  }
}
