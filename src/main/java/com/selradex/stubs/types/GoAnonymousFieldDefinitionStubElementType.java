package com.selradex.stubs.types;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.impl.GoAnonymousFieldDefinitionImpl;
import com.selradex.stubs.GoAnonymousFieldDefinitionStub;
import com.selradex.stubs.index.GoTypeSpecInheritanceIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;

import org.jetbrains.annotations.NotNull;

/**
 * Type of embedded struct fields; each is indexed under the name of the type it embeds, so the
 * types that embed a given type can be found.
 */
public class GoAnonymousFieldDefinitionStubElementType
  extends GoSimpleNamedStubElementType<GoAnonymousFieldDefinitionStub, GoAnonymousFieldDefinition> {
  public GoAnonymousFieldDefinitionStubElementType(@NotNull String debugName) {
    super(debugName, GoAnonymousFieldDefinitionImpl::new, GoAnonymousFieldDefinitionStub::new);
  }

  @Override
  public void indexStub(@NotNull GoAnonymousFieldDefinitionStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    if (StringUtil.isNotEmpty(name)) sink.occurrence(GoTypeSpecInheritanceIndex.KEY, name);
  }
}
