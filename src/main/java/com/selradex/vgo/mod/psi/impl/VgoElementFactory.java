/*
 * Builds standalone go.mod PSI nodes by parsing small synthetic go.mod texts. createFileFromText
 * does the parsing, and each of the other three methods wraps its argument in a minimal file that
 * starts with a module line. It then returns the first node of the wanted type found anywhere in
 * the tree.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VgoElementFactory {
  private VgoElementFactory() {}

  @Nullable
  public static VgoModuleSpec createModuleSpec(@NotNull Project project, @NonNls @NotNull String dependencyText) {
    // The dependency text is wrapped in a replace block so that it parses as a module spec; the
    // result is null if no spec comes out of the text.
    PsiFile file = createFileFromText(project, "module name\nreplace (\n" + dependencyText + "\n)");
    return PsiTreeUtil.findChildOfType(file, VgoModuleSpec.class);
  }

  @Nullable
  public static VgoModuleDirective createModuleDirective(@NotNull Project project, @NonNls @NotNull String moduleName) {
    PsiFile file = createFileFromText(project, "module " + moduleName);
    return PsiTreeUtil.findChildOfType(file, VgoModuleDirective.class);
  }

  @NotNull
  public static VgoGoVersionDirective createGoVersionDirective(@NotNull Project project, @NotNull String goVersion) {
    VgoFile file = createFileFromText(project, "module name\ngo " + goVersion);
    // Unlike the other factory methods, this one throws a NullPointerException when the version
    // text yields no go directive, instead of returning null.
    return Objects.requireNonNull(PsiTreeUtil.findChildOfType(file, VgoGoVersionDirective.class));
  }

  @NotNull
  public static VgoFile createFileFromText(@NotNull Project project, @NonNls @NotNull String text) {
    // The file is named go.mod and parsed with the Vgo language, and the cast relies on the
    // factory producing a VgoFile for that language.
    return (VgoFile)PsiFileFactory.getInstance(project).createFileFromText("go.mod", VgoLanguage.INSTANCE, text);
  }
}
