package com.selradex.stubs.index;

import com.selradex.GoFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Limits index lookups to some files: to Go files, or to Go files that are not tests. This host
 * has no file ids, so the filter decides on the file itself.
 */
public final class GoIdFilter extends IdFilter {
  @NotNull private final Condition<? super VirtualFile> myCondition;

  private GoIdFilter(@NotNull Condition<? super VirtualFile> condition) {
    myCondition = condition;
  }

  @NotNull
  public static GoIdFilter getGoFilesFilter(@NotNull Project project) {
    return new GoIdFilter(GoIdFilter::isGoFile);
  }

  /**
   * Go files that are built into the program: test files ("_test.go") are left out.
   */
  @NotNull
  public static GoIdFilter getProductionFilter(@NotNull Project project) {
    return new GoIdFilter(file -> isGoFile(file) && !file.getName().endsWith("_test.go"));
  }

  public boolean containsFile(@NotNull VirtualFile file) {
    return myCondition.value(file);
  }

  @Override
  public boolean containsFileId(int id) {
    throw new UnsupportedOperationException("this host has no file ids; use containsFile");
  }

  /**
   * Whether the element's file passes the filter; a filter that is not a GoIdFilter cannot be
   * applied here and lets every element through.
   */
  static boolean accepts(@Nullable IdFilter filter, @NotNull PsiElement element) {
    if (!(filter instanceof GoIdFilter)) return true;
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    return virtualFile != null && ((GoIdFilter)filter).containsFile(virtualFile);
  }

  private static boolean isGoFile(@NotNull VirtualFile file) {
    return !file.isDirectory() && file.getFileType() == GoFileType.INSTANCE;
  }
}
