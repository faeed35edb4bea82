// Stand-in for the host: language-specific steps of renaming some kind of element.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public abstract boolean canProcessElement(@NotNull PsiElement element);

  /** Adds the other elements that are to be renamed with this one, and their new names. */
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames) {
  }

  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames,
                              @NotNull SearchScope scope) {
    prepareRenaming(element, newName, allRenames);
  }

  /** Lets the processor rename another element instead; the callback gets the element to rename. */
  public void substituteElementToRename(@NotNull PsiElement element, @NotNull Editor editor, @NotNull Pass<PsiElement> renameCallback) {
    renameCallback.accept(element);
  }

  /** The element to rename instead of the given one; the element itself by default. */
  public @Nullable PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    return element;
  }

  /** The steps of elements that no registered processor takes: the element and its references only. */
  private static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(@NotNull PsiElement element) {
      return true;
    }
  };

  /** The first registered processor that takes the element, else the default one. */
  public static @NotNull RenamePsiElementProcessor forElement(@NotNull PsiElement element) {
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }
}
