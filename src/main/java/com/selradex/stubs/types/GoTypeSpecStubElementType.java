/*
 * Builds, stores and indexes stubs for type specs. Each stub holds the spec's name and an alias
 * flag, written and read in that order. indexStub first runs the inherited indexing, then adds the
 * spec's own name to the types index. For an alias, it also adds the referenced name, found by
 * walking three levels of child stubs. isPackageLevel gives the base class the check that decides
 * which specs count as package level.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoTypeSpecImpl;
import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.selradex.stubs.GoTypeSpecStub;
import com.selradex.stubs.GoTypeStub;
import com.selradex.stubs.index.GoTypeAliasIndex;
import com.selradex.stubs.index.GoTypesIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type of type specs. A spec is indexed by its name; an alias "type A = B" also under the name of
 * the aliased type, "B".
 */
public class GoTypeSpecStubElementType extends GoNamedStubElementType<GoTypeSpecStub, GoTypeSpec> {
  public GoTypeSpecStubElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  protected boolean isPackageLevel(@NotNull GoTypeSpecStub stub) {
    return isUnderFile(stub, 2);
  }

  @Override
  public GoTypeSpec createPsi(@NotNull GoTypeSpecStub stub) {
    return new GoTypeSpecImpl(stub, this);
  }

  @NotNull
  @Override
  public GoTypeSpecStub createStub(@NotNull GoTypeSpec psi, StubElement<? extends PsiElement> parentStub) {
    return new GoTypeSpecStub(parentStub, this, psi.getName(), psi.isTypeAlias());
  }

  @Override
  public void serialize(@NotNull GoTypeSpecStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The write order is the name, then the flag. It must match deserialize, or the boolean is
    // read from the wrong bytes.
    dataStream.writeName(stub.getName());
    dataStream.writeBoolean(stub.isAlias());
  }

  @NotNull
  @Override
  public GoTypeSpecStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The name is read before the flag, the same order serialize wrote them.
    String name = dataStream.readNameString();
    return new GoTypeSpecStub(parentStub, this, name, dataStream.readBoolean());
  }

  @Override
  public void indexStub(@NotNull GoTypeSpecStub stub, @NotNull IndexSink sink) {
    super.indexStub(stub, sink);
    String name = stub.getName();
    // A null or empty name adds no key to the types index, so an unnamed spec is simply not found
    // by name.
    if (StringUtil.isNotEmpty(name)) sink.occurrence(GoTypesIndex.KEY, name);
    // Only aliases get a second key. A defined type such as "type A B" adds nothing to the alias
    // index.
    if (stub.isAlias()) {
      String aliasedName = getAliasedTypeName(stub);
      if (StringUtil.isNotEmpty(aliasedName)) sink.occurrence(GoTypeAliasIndex.KEY, aliasedName);
    }
  }

  /**
   * The name in "type A = pkg.B" is "B": the spec type's stub holds the aliased type's stub, which
   * holds the reference.
   */
  @Nullable
  private static String getAliasedTypeName(@NotNull GoTypeSpecStub stub) {
    // The outer loop takes the spec's child stubs that are GoTypeStub. The middle loop takes the
    // first GoTypeStub inside one of them. The inner loop returns the first type-reference stub
    // among that stub's direct children.
    for (StubElement<?> specType : stub.getChildrenStubs()) {
      if (!(specType instanceof GoTypeStub)) continue;
      for (StubElement<?> type : specType.getChildrenStubs()) {
        if (!(type instanceof GoTypeStub)) continue;
        for (StubElement<?> reference : type.getChildrenStubs()) {
          if (reference instanceof GoTypeReferenceExpressionStub) return ((GoTypeReferenceExpressionStub)reference).getName();
        }
        // Only the first nested GoTypeStub is examined. If none of its direct children is a
        // reference, the result is null; later siblings and deeper levels are not searched.
        return null;
      }
    }
    return null;
  }
}
