// Stand-in for the host: names and kinds of elements as shown for usages.
package com.intellij.usageView;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;

public final class UsageViewUtil {
  private UsageViewUtil() {
  }

  /** The element's name, or its text if it has no name. */
  public static @NotNull String getShortName(@NotNull PsiElement element) {
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) return name;
    }
    String text = element.getText();
    return text == null ? "" : text;
  }

  /** The element's name as shown in full; a file or directory by its path. */
  public static @NotNull String getLongName(@NotNull PsiElement element) {
    if (element instanceof PsiFileSystemItem && ((PsiFileSystemItem)element).getVirtualFile() != null) {
      return ((PsiFileSystemItem)element).getVirtualFile().getPresentableUrl();
    }
    return getShortName(element);
  }

  /** The kind of element ("function", "variable", ...) as its language's find usages provider names it. */
  public static @NotNull String getType(@NotNull PsiElement element) {
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
    return provider == null ? "" : provider.getType(element);
  }

  /**
   * Asks whether a refactoring may go on when some usages are not in code and cannot be changed safely.
   * Without a screen nobody is asked, so the refactoring goes on.
   *
   * @return true if the refactoring is to be cancelled
   */
  public static boolean reportNonRegularUsages(UsageInfo @NotNull [] usages, @NotNull Project project) {
    return false;
  }
}
