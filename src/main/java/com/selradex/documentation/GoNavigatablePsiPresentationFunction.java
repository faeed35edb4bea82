/*
 * Renders a Go PSI element as an HTML fragment for documentation, turning the element's name into
 * a psi_element link and, when it belongs to another package, prefixing the package name, itself
 * linked to the package directory when possible. The constructor records the import path of the
 * context file once, and fun compares each element's file import path against it to decide on the
 * prefix. Elements without a non-empty name fall back to their raw text.
 */
package com.selradex.documentation;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.presentation.GoPsiPresentationFunction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNavigatablePsiPresentationFunction implements GoPsiPresentationFunction {
  @Nullable
  private final String myContextImportPath;

  public GoNavigatablePsiPresentationFunction(@Nullable PsiElement context) {
    PsiFile psiFile = context != null ? context.getContainingFile() : null;
    // Null when there is no context or its file is not a Go file, so elements from any file with a
    // non-null import path then get a qualifier.
    myContextImportPath = psiFile instanceof GoFile ? ((GoFile)psiFile).getImportPath(false) : null;
  }

  @Override
  public String fun(PsiElement e) {
    // A spec type is mapped to its type spec so the declared type name is shown; any other element
    // is used only if it is itself a named element.
    GoNamedElement namedElement = e instanceof GoSpecType ? GoPsiImplUtil.getTypeSpecSafe((GoType)e) : ObjectUtils.tryCast(e, GoNamedElement.class);
    if (namedElement != null) {
      String name = namedElement.getName();
      if (StringUtil.isNotEmpty(name)) {
        GoFile file = namedElement.getContainingFile();
        String importPath = file.getImportPath(false);
        String packageName = file.getPackageName();
        PsiDirectory directory = file.getContainingDirectory();
        String packageLocalUrl = directory != null ? GoDocumentationProvider.getLocalUrlToElement(directory) : null;
        String localUrl = GoDocumentationProvider.getLocalUrlToElement(namedElement);
        boolean insertQualifier = insertQualifier(file, importPath, packageName, namedElement);
        // With no link target, plain text is returned, for example getFqn("io", "Reader") when
        // qualified, or just "Reader" otherwise.
        if (StringUtil.isEmpty(localUrl)) {
          return insertQualifier ? GoPsiImplUtil.getFqn(packageName, name) : name;
        }
        else {
          if (insertQualifier) {
            // The package part is linked only when the directory gave a URL, giving a result
            // shaped like pkg.<a ...>Name</a> or <a ...>pkg</a>.<a ...>Name</a>.
            String packageText = packageLocalUrl != null
                                 ? String.format("<a href=\"%s%s\">%s</a>", "psi_element://", packageLocalUrl, packageName)
                                 : packageName;
            return String.format("%s.<a href=\"%s%s\">%s</a>", packageText, "psi_element://", localUrl, name);
          }
          else {
            return String.format("<a href=\"%s%s\">%s</a>", "psi_element://", localUrl, name);
          }
        }
      }
    }
    // Reached for unnamed elements and names that are empty; a null element yields an empty
    // string.
    return e != null ? e.getText() : "";
  }

  /**
   * No qualifier for methods, elements of the builtin file, empty package names, or elements whose
   * import path equals the context's, including when both are null.
   */
  private boolean insertQualifier(@Nullable GoFile file, @Nullable String importPath, @Nullable String packageName, @NotNull GoNamedElement element) {
    return StringUtil.isNotEmpty(packageName) && !(element instanceof GoMethodDeclaration) && !GoPsiImplUtil.isBuiltinFile(file) &&
           !Objects.equals(importPath, myContextImportPath);
  }
}
