package com.selradex.stubs.types;

import com.selradex.psi.GoNamedElement;
import com.selradex.stubs.GoFileStub;
import com.selradex.stubs.GoNamedStub;
import com.selradex.stubs.index.GoAllPrivateNamesIndex;
import com.selradex.stubs.index.GoAllPublicNamesIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type of named elements. Package-level names (functions, methods, types, vars and consts) go into
 * the all-names indexes under "package.Name", exported names into the public one.
 */
public abstract class GoNamedStubElementType<S extends GoNamedStub<T>, T extends GoNamedElement> extends GoStubElementType<S, T> {
  protected GoNamedStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  /**
   * Whether the element is named at package level, so other packages and documentation links can
   * find it.
   */
  protected boolean isPackageLevel(@NotNull S stub) {
    return false;
  }

  @Override
  public void indexStub(@NotNull S stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    if (StringUtil.isEmpty(name) || "_".equals(name) || !isPackageLevel(stub)) return;
    String packageName = getPackageName(stub);
    String key = StringUtil.isEmpty(packageName) ? name : packageName + "." + name;
    if (stub.isPublic()) sink.occurrence(GoAllPublicNamesIndex.ALL_PUBLIC_NAMES, key);
    else sink.occurrence(GoAllPrivateNamesIndex.ALL_PRIVATE_NAMES, key);
  }

  /**
   * The package name of the file that holds the stub.
   */
  @Nullable
  protected static String getPackageName(@NotNull StubElement<?> stub) {
    for (StubElement<?> parent = stub; parent != null; parent = parent.getParentStub()) {
      if (parent instanceof GoFileStub) return ((GoFileStub)parent).getPackageName();
    }
    return null;
  }

  /**
   * Whether the stub's parent is the file itself, or (with depth 2 or 3) a declaration or spec
   * that is.
   */
  protected static boolean isUnderFile(@NotNull StubElement<?> stub, int depth) {
    StubElement<?> parent = stub;
    for (int i = 0; i < depth && parent != null; i++) {
      parent = parent.getParentStub();
    }
    return parent instanceof GoFileStub;
  }
}
