package com.selradex.stubs.types;

import com.selradex.GoLanguage;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.stubs.GoFileStub;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.stubs.DefaultStubBuilder;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the root node of a Go file; the file's stub keeps its package name.
 */
public class GoFileElementType extends IStubFileElementType<GoFileStub> {
  public static final GoFileElementType INSTANCE = new GoFileElementType();
  public static final int VERSION = 1;

  public GoFileElementType() {
    super("GO_FILE", GoLanguage.INSTANCE);
  }

  @Override
  public int getStubVersion() {
    return VERSION;
  }

  @NotNull
  @Override
  public StubBuilder getBuilder() {
    return new DefaultStubBuilder() {
      @NotNull
      @Override
      protected StubElement createStubForFile(@NotNull PsiFile file) {
        if (!(file instanceof GoFile)) return super.createStubForFile(file);
        // Read from the tree: the file's own stub is what is being built.
        GoPackageClause packageClause = PsiTreeUtil.getChildOfType(file, GoPackageClause.class);
        return new GoFileStub((GoFile)file, packageClause != null ? packageClause.getName() : null);
      }
    };
  }

  @NotNull
  @Override
  public String getExternalId() {
    return "go.FILE";
  }
}
