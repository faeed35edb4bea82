package com.selradex.psi.impl;

import com.selradex.GoLanguage;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameter;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.generics.GoInstantiatedElement;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoTypeStub;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Types that no source text spells out: the types of untyped constants, the empty result of a
 * call, result tuples, and pointer or slice types made up while checking expressions.
 */
public abstract class GoLightType<E extends PsiElement> extends LightElement implements GoType {
  @NotNull protected final E myElement;

  protected GoLightType(@NotNull E element) {
    super(element.getManager(), GoLanguage.INSTANCE);
    myElement = element;
  }

  /**
   * The source elements this type is made of, walked by tree traversals in place of children.
   */
  @NotNull
  public List<PsiElement> getRealChildren() {
    return Collections.singletonList(myElement);
  }

  @Override
  public PsiFile getContainingFile() {
    return myElement.getContainingFile();
  }

  @Override
  public boolean isValid() {
    return myElement.isValid();
  }

  @Override
  public PsiElement getParent() {
    return myElement;
  }

  @Nullable
  @Override
  public GoTypeStub getStub() {
    return null;
  }

  @Nullable
  @Override
  public IStubElementType getElementType() {
    return null;
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return null;
  }

  @Nullable
  @Override
  public GoTypeArguments getTypeArguments() {
    return null;
  }

  @NotNull
  @Override
  public GoType getUnderlyingType(@Nullable ResolveState context) {
    return GoPsiImplUtil.getUnderlyingType(this, context);
  }

  @NotNull
  @Override
  public GoType getContextlessUnderlyingType() {
    return getUnderlyingType((ResolveState)null);
  }

  @Nullable
  @Override
  public PsiElement resolve(@Nullable ResolveState context) {
    return null;
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return getText();
  }

  @NotNull
  @Override
  public GoInstantiatedType toInstantiated() {
    return this instanceof GoInstantiatedType ? (GoInstantiatedType)this : GoInstantiatedType.createTrivial(this);
  }

  @NotNull
  @Override
  public GoType withInstantiation(@Nullable GoInstantiatedElement instantiation) {
    return GoPsiImplUtil.withInstantiation(this, instantiation);
  }

  @Override
  public boolean shouldGoDeeper() {
    return false;
  }

  @Override
  public String getText() {
    return myElement.getText();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + myElement + "}";
  }

  /**
   * The int type of the universe scope, as seen from the context.
   */
  @Nullable
  public static GoType getIntType(@NotNull PsiElement context) {
    return GoPsiImplUtil.getBuiltinType("int", context);
  }

  @Nullable
  public static GoType getBoolType(@NotNull PsiElement context) {
    return GoPsiImplUtil.getBuiltinType("bool", context);
  }

  /**
   * The type of an untyped constant. It turns into its default type where a typed value is needed.
   */
  public abstract static class LightUntypedType extends GoLightType<PsiElement> {
    @NotNull private final String myDefaultTypeName;

    protected LightUntypedType(@NotNull PsiElement context, @NotNull String defaultTypeName) {
      super(context);
      myDefaultTypeName = defaultTypeName;
    }

    @NotNull
    public String getDefaultTypeName() {
      return myDefaultTypeName;
    }

    /**
     * The type the constant gets where no other type is asked for: int, float64, complex128,
     * rune (int32), string or bool.
     */
    @NotNull
    public GoType getDefaultType() {
      // Without the universe scope (no builtin file) the constant keeps its untyped type.
      GoType type = GoPsiImplUtil.getBuiltinType(myDefaultTypeName, myElement);
      return type != null ? type : this;
    }

    @NotNull
    @Override
    public List<PsiElement> getRealChildren() {
      return Collections.emptyList();
    }

    @Override
    public String getText() {
      return "untyped " + getKindName();
    }

    @NotNull
    protected abstract String getKindName();
  }

  public abstract static class LightUntypedNumericType extends LightUntypedType {
    protected LightUntypedNumericType(@NotNull PsiElement context, @NotNull String defaultTypeName) {
      super(context, defaultTypeName);
    }
  }

  public static class LightUntypedIntType extends LightUntypedNumericType {
    public LightUntypedIntType(@NotNull PsiElement context) {
      super(context, "int");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "int";
    }
  }

  public static class LightUntypedRuneType extends LightUntypedNumericType {
    public LightUntypedRuneType(@NotNull PsiElement context) {
      super(context, "rune");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "rune";
    }
  }

  public static class LightUntypedFloatType extends LightUntypedNumericType {
    public LightUntypedFloatType(@NotNull PsiElement context) {
      super(context, "float64");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "float";
    }
  }

  public static class LightUntypedComplexType extends LightUntypedNumericType {
    public LightUntypedComplexType(@NotNull PsiElement context) {
      super(context, "complex128");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "complex";
    }
  }

  public static class LightUntypedStringType extends LightUntypedType {
    public LightUntypedStringType(@NotNull PsiElement context) {
      super(context, "string");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "string";
    }
  }

  public static class LightUntypedBoolType extends LightUntypedType {
    public LightUntypedBoolType(@NotNull PsiElement context) {
      super(context, "bool");
    }

    @NotNull
    @Override
    protected String getKindName() {
      return "bool";
    }
  }

  /**
   * The "type" of a call to a function without results.
   */
  public static class LightVoidType extends GoLightType<PsiElement> {
    public LightVoidType(@NotNull PsiElement context) {
      super(context);
    }

    @NotNull
    @Override
    public List<PsiElement> getRealChildren() {
      return Collections.emptyList();
    }

    @Override
    public String getText() {
      return "";
    }
  }

  /**
   * A pointer to a type, as {@code &x} gives for x of that type.
   */
  public static class LightPointerType extends GoLightType<GoType> implements GoPointerType {
    public LightPointerType(@NotNull GoType type) {
      super(type);
    }

    @NotNull
    @Override
    public GoType getType() {
      return myElement;
    }

    @NotNull
    @Override
    public PsiElement getMul() {
      // No star token exists; the pointed-to type stands in for it.
      return myElement;
    }

    @Override
    public String getText() {
      return "*" + myElement.getText();
    }
  }

  /**
   * A slice of a type, as a variadic parameter {@code ...T} is seen inside the function.
   */
  public static class LightSliceType extends GoLightType<GoType> implements GoArrayOrSliceType {
    public LightSliceType(@NotNull GoType type) {
      super(type);
    }

    @Nullable
    @Override
    public GoExpression getExpression() {
      return null;
    }

    @NotNull
    @Override
    public GoType getType() {
      return myElement;
    }

    @NotNull
    @Override
    public PsiElement getLbrack() {
      return myElement;
    }

    @NotNull
    @Override
    public PsiElement getRbrack() {
      return myElement;
    }

    @Nullable
    @Override
    public PsiElement getTripleDot() {
      return null;
    }

    @Override
    public int getLength() {
      return -1;
    }

    @Override
    public boolean isArray() {
      return false;
    }

    @Override
    public String getText() {
      return "[]" + myElement.getText();
    }
  }

  /**
   * The type of a function or method declaration or of a function literal.
   */
  public static class LightFunctionType extends GoLightType<GoSignatureOwner> implements GoFunctionType {
    public LightFunctionType(@NotNull GoSignatureOwner owner) {
      super(owner);
    }

    @Nullable
    @Override
    public GoSignature getSignature() {
      return myElement.getSignature();
    }

    @NotNull
    @Override
    public PsiElement getFunc() {
      PsiElement func = myElement instanceof GoFunctionOrMethodDeclaration ? ((GoFunctionOrMethodDeclaration)myElement).getFunc() :
                        myElement instanceof GoFunctionLit ? ((GoFunctionLit)myElement).getFunc() : null;
      return func != null ? func : myElement;
    }

    @Override
    public String getText() {
      GoSignature signature = getSignature();
      return "func" + (signature != null ? signature.getText() : "()");
    }
  }

  /**
   * A type parameter used as a type inside its generic declaration.
   */
  public static class LightTypeParameterType extends GoLightType<GoTypeParamDefinition> implements GoTypeParameter {
    public LightTypeParameterType(@NotNull GoTypeParamDefinition definition) {
      super(definition);
    }

    @Nullable
    @Override
    public PsiElement resolve(@Nullable ResolveState context) {
      return myElement;
    }

    /**
     * The name of the constraint when it is a named interface (as {@code fmt.Stringer} in
     * {@code [T fmt.Stringer]}), through which the methods of values of the type parameter are found.
     */
    @Nullable
    @Override
    public GoTypeReferenceExpression getTypeReferenceExpression() {
      PsiElement parent = PsiTreeUtil.getStubOrPsiParent(myElement);
      GoType constraint = parent instanceof GoTypeParameterDeclaration ? ((GoTypeParameterDeclaration)parent).getType() : null;
      return constraint != null ? GoPsiImplUtil.unwrapGoParType(constraint).getTypeReferenceExpression() : null;
    }

    /**
     * The underlying type of a type parameter is its constraint interface.
     */
    @NotNull
    @Override
    public GoType getUnderlyingType(@Nullable ResolveState context) {
      return myElement.getUnderlyingType();
    }

    @Override
    public String getText() {
      return StringUtil.notNullize(myElement.getName());
    }
  }

  /**
   * The results of a call with several results, in order.
   */
  public static class LightTypeList extends GoLightType<PsiElement> implements GoTypeList {
    @NotNull private final List<GoType> myTypes;

    public LightTypeList(@NotNull PsiElement context, @NotNull List<GoType> types) {
      super(context);
      myTypes = types;
    }

    @NotNull
    @Override
    public List<GoType> getTypeList() {
      return myTypes;
    }

    @NotNull
    @Override
    public List<PsiElement> getRealChildren() {
      return ContainerUtil.map(myTypes, t -> (PsiElement)t);
    }

    @Override
    public String getText() {
      return "(" + String.join(", ", ContainerUtil.map(myTypes, t -> t.getText())) + ")";
    }
  }
}
