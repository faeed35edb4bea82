/*
 * Generic stub element type for named elements whose stub holds just the name. Callers pass two
 * factories, one building the element over a stub and one building a stub from a parent, this type
 * and a name, so one class serves many element kinds. The optional depth decides whether an
 * element counts as package-level and so enters the all-names indexes.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoNamedElement;
import com.selradex.stubs.GoNamedStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type of named elements whose stub keeps only the name: labels, parameters, receivers, fields and
 * type parameters.
 */
public class GoSimpleNamedStubElementType<S extends GoNamedStub<T>, T extends GoNamedElement> extends GoNamedStubElementType<S, T> {
  /**
   * Builds a stub from its parent, this type and the name; used both when the stub is made from
   * the tree and when it is read from the stream.
   */
  public interface StubFactory<S> {
    @NotNull
    S create(@Nullable StubElement<?> parent, @NotNull IStubElementType<?, ?> type, @Nullable String name);
  }

  private final BiFunction<? super S, ? super IStubElementType, ? extends T> myPsiFactory;
  private final StubFactory<S> myStubFactory;
  /**
   * Zero or less means the element is never package-level.
   */
  private final int myPackageLevelDepth;

  public GoSimpleNamedStubElementType(@NotNull String debugName,
                                      @NotNull BiFunction<? super S, ? super IStubElementType, ? extends T> psiFactory,
                                      @NotNull StubFactory<S> stubFactory) {
    // Depth 0, so elements made this way are never package-level and skip the all-names indexes.
    this(debugName, psiFactory, stubFactory, 0);
  }

  /**
   * @param packageLevelDepth how many stubs up the file stub is when the element is named at
   *                          package level, e.g. 3 for a var: file, declaration, spec, name; 0 when
   *                          the element is never package-level
   */
  public GoSimpleNamedStubElementType(@NotNull String debugName,
                                      @NotNull BiFunction<? super S, ? super IStubElementType, ? extends T> psiFactory,
                                      @NotNull StubFactory<S> stubFactory,
                                      int packageLevelDepth) {
    super(debugName);
    myPsiFactory = psiFactory;
    myStubFactory = stubFactory;
    myPackageLevelDepth = packageLevelDepth;
  }

  @Override
  protected boolean isPackageLevel(@NotNull S stub) {
    // Example: with depth 1 an element whose parent stub is the file passes; with depth 0 the walk
    // is skipped and false is returned.
    return myPackageLevelDepth > 0 && isUnderFile(stub, myPackageLevelDepth);
  }

  @Override
  public T createPsi(@NotNull S stub) {
    return myPsiFactory.apply(stub, this);
  }

  @NotNull
  @Override
  public S createStub(@NotNull T psi, StubElement<? extends PsiElement> parentStub) {
    return myStubFactory.create(parentStub, this, psi.getName());
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The name is the only value stored, so a stub from deserialize has nothing but this name.
    dataStream.writeName(stub.getName());
  }

  @NotNull
  @Override
  public S deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Goes through the same stub factory as createStub, so a stub read back matches one built from
    // the tree.
    return myStubFactory.create(parentStub, this, dataStream.readNameString());
  }
}
