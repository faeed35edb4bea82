package com.selradex.psi.impl;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a type name, which besides the ordinary scopes sees the type parameters of the
 * enclosing generic function, type or method receiver.
 */
public class GoTypeParametersAwareTypeReference extends GoTypeParametersAwareReference {
  GoTypeParametersAwareTypeReference(@NotNull GoResolvable o, @NotNull TextRange textRange) {
    super(o, textRange);
  }

  /**
   * A qualified type name such as {@code time.Duration} is looked up in the package its qualifier names.
   */
  @Override
  public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    PsiElement qualifier = ((GoTypeReferenceExpression)myElement).getQualifier();
    if (!(qualifier instanceof GoTypeReferenceExpression)) return super.processResolveVariants(processor, state);
    GoFile file = getSubstitutionFile(state);
    PsiElement target = ((GoTypeReferenceExpression)qualifier).resolve(state);
    return file != null && target != null && processPackage(file, processor, state, target) && processImport(file, processor, state, target);
  }

  /**
   * The type parameters declared in a list, in order: {@code K, V} in {@code [K comparable, V any]}.
   */
  @NotNull
  public static List<GoTypeParamDefinition> getTypeParamDefinitions(@Nullable GoTypeParameters typeParameters) {
    if (typeParameters == null) return Collections.emptyList();
    List<GoTypeParamDefinition> result = new ArrayList<>();
    for (GoTypeParameterDeclaration declaration : typeParameters.getTypeParameterDeclarationList()) {
      result.addAll(declaration.getTypeParamDefinitionList());
    }
    return result;
  }

  /**
   * Offers the type parameters in scope at the element, innermost declaration first. A method
   * receiver such as {@code (l *List[T])} names the type parameters of its type by position.
   */
  public static boolean processTypeParameters(@NotNull String desiredName,
                                              @NotNull GoResolvable element,
                                              @NotNull GoScopeProcessor processor,
                                              @NotNull ResolveState state) {
    boolean completion = processor.isCompletion();
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      List<GoTypeParamDefinition> definitions = Collections.emptyList();
      if (parent instanceof GoTypeSpec) {
        definitions = getTypeParamDefinitions(((GoTypeSpec)parent).getSpecType().getTypeParameters());
      }
      else if (parent instanceof GoFunctionDeclaration) {
        GoSignature signature = ((GoFunctionDeclaration)parent).getSignature();
        definitions = getTypeParamDefinitions(signature != null ? signature.getTypeParameters() : null);
      }
      else if (parent instanceof GoMethodDeclaration) {
        definitions = getReceiverTypeParameters((GoMethodDeclaration)parent, desiredName, completion);
      }
      for (GoTypeParamDefinition definition : definitions) {
        if (!completion && !desiredName.equals(definition.getName())) continue;
        if (!processor.execute(definition, state)) return false;
      }
    }
    return true;
  }

  @NotNull
  private static List<GoTypeParamDefinition> getReceiverTypeParameters(@NotNull GoMethodDeclaration method,
                                                                       @NotNull String desiredName,
                                                                       boolean completion) {
    GoType receiverType = GoTypeUtil.unwrapPointerAndParTypes(method.getReceiverType());
    GoTypeArguments arguments = receiverType != null ? receiverType.getTypeArguments() : null;
    if (arguments == null) return Collections.emptyList();
    List<GoType> names = arguments.getTypes();
    // Resolving the receiver type walks back here for its own name, so resolve it only for a receiver's parameter.
    if (!completion && names.stream().noneMatch(name -> name.textMatches(desiredName))) return Collections.emptyList();
    GoTypeSpec spec = method.resolveTypeSpec();
    List<GoTypeParamDefinition> parameters = spec != null ? getTypeParamDefinitions(spec.getSpecType().getTypeParameters()) : Collections.emptyList();
    List<GoTypeParamDefinition> result = new ArrayList<>();
    for (int i = 0; i < Math.min(names.size(), parameters.size()); i++) {
      if (completion || names.get(i).textMatches(desiredName)) result.add(parameters.get(i));
    }
    return result;
  }

  /**
   * The resolve context for a name. A type parameter of the generic declaration around the element
   * is resolved where it is declared, so its instantiation is looked up from that declaration.
   */
  @Nullable
  public static PsiElement calculateContextForTypeParameters(@Nullable PsiElement context,
                                                             @NotNull String desiredName,
                                                             @NotNull GoResolvable element) {
    GoScopeProcessor finder = new GoScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement e, @NotNull ResolveState state) {
        return false;
      }
    };
    // Any match stops the walk, so false means the name is a type parameter in scope.
    boolean typeParameter = !processTypeParameters(desiredName, element, finder, ResolveState.initial());
    if (!typeParameter) return context;
    PsiElement owner = PsiTreeUtil.getParentOfType(element, GoTypeSpec.class, GoFunctionDeclaration.class, GoMethodDeclaration.class);
    return owner != null ? owner : context;
  }
}
