package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every Go declaration with a name: the name is read from the stub when there is one, and
 * the declared type comes from getGoTypeInner, which subclasses refine.
 */
public abstract class GoNamedElementImpl<T extends StubElement<?>> extends GoStubbedElementImpl<T> implements GoNamedElement {
  public GoNamedElementImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoNamedElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public abstract PsiElement getIdentifier();

  /**
   * Exported in the Go sense: the name starts with an upper-case letter. The predeclared names
   * (int, len, println, ...) are seen from every package, as if exported.
   */
  @Override
  public boolean isPublic() {
    return StringUtil.isCapitalized(getName()) || GoPsiImplUtil.builtin(this);
  }

  @Override
  public boolean isBlank() {
    return "_".equals(getName());
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    return getIdentifier();
  }

  @Nullable
  @Override
  public String getName() {
    T stub = getStub();
    if (stub instanceof NamedStub) return ((NamedStub<?>)stub).getName();
    PsiElement identifier = getIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  /**
   * The package-qualified name, such as {@code fmt.Println}; null for an unnamed element.
   */
  @Nullable
  @Override
  public String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    PsiFile file = getContainingFile();
    String packageName = file instanceof GoFile ? ((GoFile)file).getPackageName() : null;
    return GoPsiImplUtil.getFqn(packageName, name);
  }

  /**
   * Go names are declared only in Go files (code fragments included).
   */
  @NotNull
  @Override
  public GoFile getContainingFile() {
    return (GoFile)super.getContainingFile();
  }

  /**
   * A name declared inside a function (a local variable, constant or type, a parameter, a label) is seen only in that function;
   * a field or method of a type is seen only in the block holding the type, and everywhere when the type is in a signature
   * outside any block (a call's result may be selected from anywhere).
   */
  @NotNull
  @Override
  public SearchScope getUseScope() {
    PsiElement scope = GoPsiImplUtil.isFieldDefinition(this) || this instanceof GoMethodSpec
                       ? PsiTreeUtil.getParentOfType(this, GoBlock.class)
                       : PsiTreeUtil.getParentOfType(this, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    return scope != null ? new LocalSearchScope(scope) : super.getUseScope();
  }

  @Override
  public int getTextOffset() {
    PsiElement identifier = getIdentifier();
    return identifier != null ? identifier.getTextOffset() : super.getTextOffset();
  }

  @NotNull
  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    PsiElement identifier = getIdentifier();
    if (identifier != null) {
      identifier.replace(GoElementFactory.createIdentifierFromText(getProject(), newName));
    }
    return this;
  }

  @Nullable
  @Override
  public GoType getGoType(@Nullable ResolveState context) {
    // Type declarations may refer to themselves; a cycle gives no type instead of a stack overflow.
    return RecursionManager.doPreventingRecursion(this, true, () -> getGoTypeInner(context));
  }

  @Nullable
  @Override
  public GoType getGoUnderlyingType(@Nullable ResolveState context) {
    GoType type = getGoType(context);
    return type != null ? type.getUnderlyingType(context) : null;
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    // Functions and methods have the function type of their signature.
    if (this instanceof GoSignatureOwner) return GoPsiImplUtil.getGoTypeInner((GoSignatureOwner)this, context);
    return findSiblingType();
  }

  /**
   * The type written next to the name in the same declaration, as {@code int} in
   * {@code a, b int}.
   */
  @Nullable
  @Override
  public GoType findSiblingType() {
    PsiElement parent = PsiTreeUtil.getStubOrPsiParent(this);
    return parent != null ? PsiTreeUtil.getStubChildOfType(parent, GoType.class) : null;
  }

  @Override
  public String toString() {
    return getElementType() + "(" + getName() + ")";
  }
}
