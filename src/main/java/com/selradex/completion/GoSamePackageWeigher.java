/*
 * Ranks completion items declared in a file of the caret's Go package above other items. weigh
 * returns 1 for the same package and 0 otherwise. It returns null, meaning no preference, when the
 * caret is not in Go, the item has no file, or the caret's package cannot be determined. The
 * caret's package is resolved once per completion location and cached in its user data.
 */
package com.selradex.completion;

import com.selradex.GoLanguage;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSamePackageWeigher extends CompletionWeigher {
  private static final Key<Ref<GoPackage>> COMPLETION_PACKAGE_KEY = Key.create("go.same.package.weigher.package");

  @Nullable
  @Override
  public Comparable<?> weigh(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    PsiElement position = location.getCompletionParameters().getPosition();
    if (position.getLanguage() != GoLanguage.INSTANCE) return null;

    PsiFile lookupElementFile = getLookupElementFile(element);
    if (lookupElementFile == null) return null;

    GoPackage locationPackage = getCompletionLocationPackage(location);
    if (locationPackage == null) return null;

    // Files are compared by identity, so this relies on getLookupElementFile returning the
    // original file rather than a completion copy.
    boolean fromSamePackage = locationPackage.find(it -> it == lookupElementFile) != null;
    return fromSamePackage ? 1 : 0;
  }

  @Nullable
  private static GoPackage getCompletionLocationPackage(@NotNull CompletionLocation location) {
    Ref<GoPackage> packageRef = location.getUserData(COMPLETION_PACKAGE_KEY);
    if (packageRef != null) return packageRef.get();

    PsiElement position = location.getCompletionParameters().getOriginalPosition();
    GoFile locationFile = position != null ? ObjectUtils.tryCast(position.getContainingFile(), GoFile.class) : null;
    GoPackage goPackage = locationFile != null ? GoPackage.of(locationFile) : null;
    // The Ref is stored even when the package is null, so a failed lookup is also cached and not
    // repeated for every item.
    location.putUserData(COMPLETION_PACKAGE_KEY, Ref.create(goPackage));
    return goPackage;
  }

  @Nullable
  private static PsiFile getLookupElementFile(@NotNull LookupElement element) {
    PsiElement completionElement = element.getPsiElement();
    PsiFile file = completionElement != null ? completionElement.getContainingFile() : null;
    // getOriginalFile maps a file from the completion copy back to the real file, letting the
    // identity check in weigh match files of the package.
    return file != null ? file.getOriginalFile() : null;
  }
}
