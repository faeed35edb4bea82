/*
 * Attaches module-name references to each Go import spec while vgo integration is enabled for the
 * project. GoImportReferenceSet produces file references for the import, and each one is wrapped
 * one-for-one in a VgoImportModuleNameReference. The result therefore has the same length and
 * order as the set's references. When integration is off, or the element is not an import spec, no
 * references are returned.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class VgoModuleNameReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(GoImportSpec.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // The instanceof check guards the cast. The settings are read on every call, so turning
        // integration on or off applies to later lookups without registering again.
        if (element instanceof GoImportSpec && isModulesIntegrationEnabled(element.getProject())) {
          GoImportSpec importSpec = (GoImportSpec)element;
          FileReference[] fileReferences = new GoImportReferenceSet(importSpec).getAllReferences();
          int length = fileReferences.length;
          // With, say, three file references, three wrappers are created, each wrapping the file
          // reference at the same index. An empty set yields an empty array.
          VgoImportModuleNameReference[] moduleNameReferences = new VgoImportModuleNameReference[length];
          for (int i = 0; i < length; i++) {
            moduleNameReferences[i] = new VgoImportModuleNameReference(importSpec, fileReferences[i]);
          }
          return moduleNameReferences;
        }
        return PsiReference.EMPTY_ARRAY;
      }

      private boolean isModulesIntegrationEnabled(@NotNull Project project) {
        return VgoProjectSettings.getInstance(project).isIntegrationEnabled();
      }
    });
  }
}
