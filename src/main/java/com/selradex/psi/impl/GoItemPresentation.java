/*
 * Builds the navigation presentation for a PSI element: the element's own icon, plus a location
 * string naming where it lives. Subclasses supply the display name. The location is worked out
 * once, from the containing file, and then cached.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoFile;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoItemPresentation<T extends PsiElement> implements ItemPresentation {
  @NotNull protected final T myElement;
  
  public GoItemPresentation(@NotNull T element) {
    myElement = element;
  }

  /**
   * Stays null until the first getLocationString call fills it.
   */
  private String locationString;

  @NotNull
  @Override
  public String getLocationString() {
    // Computed once per presentation, so later renames of the file or package are not reflected.
    return this.locationString != null ? this.locationString : (this.locationString = getLocationStringInner());
  }

  @NotNull
  private String getLocationStringInner() {
    PsiFile file = myElement.getContainingFile();
    String fileName = file.getName();
    // Prefers the import path and falls back to the package name. For example, import path "a/b"
    // with file "x.go" gives "in a/b/x.go". A non-Go file, or one with neither value, gives just
    // "in x.go".
    String importPath = file instanceof GoFile ? 
                        ObjectUtils.chooseNotNull(((GoFile)file).getImportPath(false), ((GoFile)file).getPackageName()) : null;
    return "in " + (importPath != null ? importPath + "/" + fileName : fileName);
  }

  @Nullable
  @Override
  public Icon getIcon(boolean open) {
    return myElement.getIcon(Iconable.ICON_FLAG_VISIBILITY);
  }
}
