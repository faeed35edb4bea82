/*
 * Ranks completion items in Go files by how near their package is to the package being edited.
 * weigh caches the edited file's import path on the ProximityLocation, so that it is computed once
 * per location. It then passes each element's import path, together with the cached path, to
 * GoCompletionUtil.calculatePackagePriority. It gives no weight (null) outside Go, or when either
 * path is empty.
 */
package com.selradex.completion;

import com.selradex.GoLanguage;
import com.selradex.psi.GoFile;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.ProximityLocation;
import com.intellij.psi.util.proximity.ProximityWeigher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPackageProximityWeigher extends ProximityWeigher {
  private static final Key<String> CURRENT_IMPORT_PATH = Key.create("current import path");

  @Override
  public Comparable weigh(@NotNull PsiElement element, @NotNull ProximityLocation location) {
    PsiElement position = location.getPosition();
    Language language = position != null ? position.getLanguage() : null;
    if (language != GoLanguage.INSTANCE) return null;
    String currentImportPath = getImportPath(location, location.getPosition());
    // An empty cached path means the edited file has no import path, so no ranking is possible.
    if (currentImportPath.isEmpty()) return null;
    // Completion works on copies of PSI, so the element is mapped back to its original to get its
    // real file.
    String importPath = getImportPath(CompletionUtil.getOriginalOrSelf(element));
    if (StringUtil.isNotEmpty(currentImportPath) && StringUtil.isNotEmpty(importPath)) {
      return GoCompletionUtil.calculatePackagePriority(importPath, currentImportPath);
    }
    return null;
  }

  @NotNull
  static String getImportPath(@NotNull UserDataHolder dataHolder, @Nullable PsiElement position) {
    // An empty string is cached in place of null, so a missing path is not looked up again for the
    // same holder.
    String currentImportPath = dataHolder.getUserData(CURRENT_IMPORT_PATH);
    if (currentImportPath == null) {
      currentImportPath = StringUtil.notNullize(getImportPath(position));
      dataHolder.putUserData(CURRENT_IMPORT_PATH, currentImportPath);
    }
    return currentImportPath;
  }

  @Nullable
  static String getImportPath(@Nullable PsiElement position) {
    PsiFile file = position != null ? position.getContainingFile() : null;
    // The original file is used instead of the completion copy, and the path is taken without
    // vendoring.
    return file instanceof GoFile ? ((GoFile)CompletionUtil.getOriginalOrSelf(((GoFile)file))).getImportPath(false) : null;
  }

  @Override
  public String toString() {
    // A fixed name identifies this weigher.
    return "goPackageProximity";
  }
}
