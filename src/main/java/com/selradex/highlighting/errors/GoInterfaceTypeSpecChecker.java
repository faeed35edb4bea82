/*
 * Reports errors in interface types: methods named with the blank identifier, duplicate members
 * found by an interface-scope search, and recursive references in type specs that declare an
 * interface. The two legacy inspections report into this checker's holder through an adapter.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoAnnotationHolderAdapter;
import com.selradex.highlighting.legacyErrorInspections.GoDuplicateInspection;
import com.selradex.highlighting.legacyErrorInspections.GoRecursiveTypeInspection;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GoInterfaceTypeSpecChecker extends GoSpecCheckerBase {
  public GoInterfaceTypeSpecChecker(@NotNull GoAnnotationHolder holder) {super(holder);}

  @Override
  public void visitInterfaceType(@NotNull GoInterfaceType interfaceType) {
    checkBlankMethods(interfaceType);
    // The adapter lets the legacy duplicate inspection write its problems into the same holder as
    // the blank-method errors.
    GoDuplicateInspection.processDuplicates(interfaceType, new GoDuplicatesSearch.InterfaceScopeSearch(),
                                            new GoAnnotationHolderAdapter(myHolder));
  }

  private void checkBlankMethods(@NotNull GoInterfaceType interfaceType) {
    // Each blank method gets its own error on its identifier; requireNonNull throws if a blank
    // method has no identifier.
    for (GoMethodSpec method : ContainerUtil.filter(interfaceType.getMethods(), m -> m.isBlank())) {
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.method.name.in.interface.cannot.be.blank");
      myHolder.newErrorAnnotation(Objects.requireNonNull(method.getIdentifier()), message).create();
    }
  }

  @Override
  public void visitTypeSpec(@NotNull GoTypeSpec interfaceTypeSpec) {
    // Only specs whose declared type is an interface are checked for recursion; any other type
    // spec passes with no annotation.
    GoType type = interfaceTypeSpec.getSpecType().getType();
    if (type instanceof GoInterfaceType) {
      GoRecursiveTypeInspection.checkHasRecursiveReference(interfaceTypeSpec, new GoAnnotationHolderAdapter(myHolder));
    }
  }
}
