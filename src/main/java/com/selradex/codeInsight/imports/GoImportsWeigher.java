/*
 * An extension point through which plugins give a numeric weight to a candidate file in a given
 * context. getWeight asks the registered weighers in extension order. It returns the first
 * non-null answer from a weigher that applies to the project.
 */
package com.selradex.codeInsight.imports;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoImportsWeigher {
  ExtensionPointName<GoImportsWeigher> EP_NAME = ExtensionPointName.create("com.selradex.imports.weigher");

  boolean isApplicable(@NotNull Project project);

  @Nullable
  Integer weight(@NotNull Project project, @Nullable PsiElement context, @Nullable PsiFile fileToWeight, @NotNull UserDataHolder dataHolder);

  static int getWeight(@NotNull Project project,
                       @Nullable PsiElement context,
                       @Nullable PsiFile fileToWeight,
                       @NotNull UserDataHolder dataHolder) {
    // The first applicable weigher with a non-null answer wins, and later ones are not asked, so
    // registration order decides ties between plugins.
    for (GoImportsWeigher weigher : EP_NAME.getExtensionList()) {
      if (weigher.isApplicable(project)) {
        Integer weight = weigher.weight(project, context, fileToWeight, dataHolder);
        if (weight != null) {
          return weight;
        }
      }
    }

    // Used when no extension is registered, none applies, or every applicable one returns null.
    return 0;
  }
}
