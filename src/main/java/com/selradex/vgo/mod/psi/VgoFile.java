/*
 * Root PSI node of a module file, bound to VgoLanguage and VgoFileType. Its two lookups read the
 * module name and the go version from the file's stub tree when one is present, or else from the
 * parsed children. Each answer is cached on the file and depends on the file itself, so it is
 * recomputed after the file changes.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.VgoFileType;
import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.stub.VgoFileStub;
import com.selradex.vgo.mod.psi.stub.VgoGoVersionDirectiveStub;
import com.selradex.vgo.mod.psi.stub.VgoModuleDirectiveStub;
import com.selradex.vgo.mod.psi.stub.type.VgoGoVersionDirectiveStubElementType;
import com.selradex.vgo.mod.psi.stub.type.VgoModuleDirectiveStubElementType;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoFile extends PsiFileBase {
  public VgoFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, VgoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return VgoFileType.INSTANCE;
  }

  @Override
  @Nullable
  public VgoFileStub getStub() {
    // The cast assumes that any stub built for this file is a VgoFileStub; another stub class
    // would throw ClassCastException.
    return (VgoFileStub)super.getStub();
  }

  @Nullable
  public String getModuleName() {
    // Returns null when no module directive exists or when the directive has no name. The stub
    // branch avoids walking PSI children when only stubs are available.
    return CachedValuesManager.getCachedValue(this, () -> {
      VgoFileStub stub = getStub();
      if (stub != null) {
        // findChildStubByType takes the first matching child stub, so a second module directive is
        // ignored.
        VgoModuleDirectiveStub goModuleStub = (VgoModuleDirectiveStub)stub.findChildStubByType(VgoModuleDirectiveStubElementType.INSTANCE);
        return CachedValueProvider.Result.create(goModuleStub != null ? goModuleStub.getName() : null, this);
      }
      // Used when there is no stub; findChildByClass likewise returns the first matching child or
      // null.
      VgoModuleDirective module = (VgoModuleDirective)findChildByClass(VgoModuleDirective.class);
      return CachedValueProvider.Result.create(module != null ? module.getName() : null, this);
    });
  }

  @Nullable
  public String getGoVersion() {
    // Same two-path, cached lookup as getModuleName, but it reads the go version directive's
    // version string.
    return CachedValuesManager.getCachedValue(this, () -> {
      VgoFileStub stub = getStub();
      if (stub != null) {
        VgoGoVersionDirectiveStub goVersionStub = (VgoGoVersionDirectiveStub)stub.findChildStubByType(VgoGoVersionDirectiveStubElementType.INSTANCE);
        return CachedValueProvider.Result.create(goVersionStub != null ? goVersionStub.getGoVersion() : null, this);
      }
      VgoGoVersionDirective goVersion = (VgoGoVersionDirective)findChildByClass(VgoGoVersionDirective.class);
      return CachedValueProvider.Result.create(goVersion != null ? goVersion.getVersion() : null, this);
    });
  }
}
