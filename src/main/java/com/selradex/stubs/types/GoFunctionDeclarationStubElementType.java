/*
 * Stub element type for function declarations, whose stub keeps only the name. Each named function
 * goes into the function index under its bare name, after the base class has handled the all-names
 * indexes.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.impl.GoFunctionDeclarationImpl;
import com.selradex.stubs.GoFunctionDeclarationStub;
import com.selradex.stubs.index.GoFunctionIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;

import org.jetbrains.annotations.NotNull;

/**
 * Type of function declarations; each is indexed by its name.
 */
public class GoFunctionDeclarationStubElementType extends GoSimpleNamedStubElementType<GoFunctionDeclarationStub, GoFunctionDeclaration> {
  public GoFunctionDeclarationStubElementType(@NotNull String debugName) {
    // Depth 1: a function is package-level when its parent stub is the file stub.
    super(debugName, GoFunctionDeclarationImpl::new, GoFunctionDeclarationStub::new, 1);
  }

  @Override
  public void indexStub(@NotNull GoFunctionDeclarationStub stub, @NotNull IndexSink sink) {
    // Adds the all-names entry for package-level functions first.
    super.indexStub(stub, sink);
    String name = stub.getName();
    if (StringUtil.isNotEmpty(name)) sink.occurrence(GoFunctionIndex.KEY, name);
  }
}
