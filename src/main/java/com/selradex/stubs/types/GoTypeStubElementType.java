/*
 * Uses one class for every kind of type element. The stub holds the element's full source text,
 * which is written with writeName and read back with readNameString. Which PSI class createPsi
 * builds is decided by the factory passed to the constructor, so each registered instance of this
 * type can produce its own implementation. The base class decides which nodes get a stub and
 * indexes nothing.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoType;
import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the type elements (struct, pointer, map, named type...): the stub keeps the type's text.
 */
public class GoTypeStubElementType extends GoStubElementType<GoTypeStub, GoType> {
  /**
   * The factory is called with the stub and this element type, and the GoType it returns is what
   * createPsi gives back.
   */
  private final BiFunction<? super GoTypeStub, ? super IStubElementType, ? extends GoType> myPsiFactory;

  public GoTypeStubElementType(@NotNull String debugName, @NotNull BiFunction<? super GoTypeStub, ? super IStubElementType, ? extends GoType> psiFactory) {
    super(debugName);
    myPsiFactory = psiFactory;
  }

  @Override
  public GoType createPsi(@NotNull GoTypeStub stub) {
    return myPsiFactory.apply(stub, this);
  }

  @NotNull
  @Override
  public GoTypeStub createStub(@NotNull GoType psi, StubElement<? extends PsiElement> parentStub) {
    // The whole text of the type element is stored. For "map[string]int" the stub text is that
    // exact string, nested types included.
    return new GoTypeStub(parentStub, this, psi.getText());
  }

  @Override
  public void serialize(@NotNull GoTypeStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getText());
  }

  @NotNull
  @Override
  public GoTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new GoTypeStub(parentStub, this, dataStream.readNameString());
  }
}
