// Stand-in for the host: an element type whose elements get stubs; makes the stub from PSI and PSI from the stub.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IElementType
  implements StubSerializer<StubT> {
  public IStubElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public abstract PsiT createPsi(@NotNull StubT stub);

  @NotNull
  public abstract StubT createStub(@NotNull PsiT psi, StubElement<? extends PsiElement> parentStub);

  /** Whether this node gets a stub; a type may leave some of its nodes out. */
  public boolean shouldCreateStub(ASTNode node) {
    return true;
  }
}
