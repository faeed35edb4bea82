/*
 * Expands a macro to the Go import path of the selected file or directory, with or without vendor
 * directories depending on the module's vendoring setting. Directories resolve through their PSI
 * directory and the first import path found for it. Files resolve only when their PSI is a GoFile.
 * A missing project or file, or any other case, yields null.
 */
package com.selradex.macros;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.ide.macro.Macro;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GoFileImportPathMacro extends Macro {
  @NotNull
  @Override
  public String getName() {
    return "GoFileImportPath";
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("go.macro.file.import.path.description");
  }

  @Nullable
  @Override
  public String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (virtualFile == null || project == null || project.isDisposed()) return null;
    Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
    // The vendoring flag is computed once, before branching, so the directory and file branches
    // honour the same setting.
    boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(module);
    if (virtualFile.isDirectory()) {
      return GoPackageUtil.findFirstImportPath(PsiManager.getInstance(project).findDirectory(virtualFile), vendoringEnabled);
    }
    else {
      PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
      // Files with no PSI or with PSI that is not a GoFile fail the instanceof check and expand to
      // null.
      return file instanceof GoFile ? ((GoFile)file).getImportPath(vendoringEnabled) : null;
    }
  }
}
