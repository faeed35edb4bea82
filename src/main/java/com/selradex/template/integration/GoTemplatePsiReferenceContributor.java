/*
 * Supplies references for identifiers in Go template files. Identifiers inside literals resolve
 * against the builtin template functions, and identifiers inside field chains resolve against
 * members of a Go type. For a field chain, the code first works out the type of its qualifier by
 * walking parentheses, pipelines, variables, dot and nested chains, then lets the Go resolver
 * search that type. The type of dot comes from a type hint found on an enclosing element, unless
 * an enclosing with, block or range statement redefines dot first; in that case the statement's
 * pipeline type is used, and range takes the element type.
 */
package com.selradex.template.integration;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoScopeProcessor;
import com.selradex.psi.impl.fake.GoFakeResolvable;
import com.selradex.template.GoTemplateCompletionContributor;
import com.selradex.template.GoTemplateTypes;
import com.selradex.template.psi.GoTemplateBlockStatement;
import com.selradex.template.psi.GoTemplateElementFactory;
import com.selradex.template.psi.GoTemplateExpression;
import com.selradex.template.psi.GoTemplateFieldChainExpr;
import com.selradex.template.psi.GoTemplateFile;
import com.selradex.template.psi.GoTemplateLiteral;
import com.selradex.template.psi.GoTemplateLiteralExpr;
import com.selradex.template.psi.GoTemplateParenthesesExpr;
import com.selradex.template.psi.GoTemplatePipeline;
import com.selradex.template.psi.GoTemplateRangeStatement;
import com.selradex.template.psi.GoTemplateRangeVarDeclaration;
import com.selradex.template.psi.GoTemplateVarDeclaration;
import com.selradex.template.psi.GoTemplateVarDefinition;
import com.selradex.template.psi.GoTemplateVariableExpr;
import com.selradex.template.psi.GoTemplateWithStatement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplatePsiReferenceContributor extends PsiReferenceContributor {
  @NotNull
  private static GoResolvable createResolvable(@NotNull PsiElement element) {
    // Wraps a template element so the Go reference machinery can treat it as the identifier being
    // resolved. Text, range and offset in parent are all read from the wrapped element, so name
    // matching and rename ranges line up with the template text.
    return new GoFakeResolvable(element) {
      @Override
      public TextRange getTextRange() {
        return element.getTextRange();
      }

      @NotNull
      @Override
      public PsiElement getIdentifier() {
        return element;
      }

      @Override
      public int getStartOffsetInParent() {
        return element.getStartOffsetInParent();
      }

      @Override
      public String getText() {
        return element.getText();
      }
    };
  }

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Both patterns match only IDENTIFIER tokens; the parent's class picks the provider. A field
    // chain parent gets Go member resolution, and a literal parent gets builtin function lookup.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER).withParent(GoTemplateFieldChainExpr.class), new GoTemplateFieldChainReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER).withParent(GoTemplateLiteral.class), new GoTemplateFunctionReferenceProvider());
  }

  private static class GoTemplateFunctionReferenceProvider extends PsiReferenceProvider {
    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // The reference covers the whole identifier, from offset 0 to its length.
      return new PsiReference[]{new GoTemplateBuiltinIdentifierReference(element, TextRange.from(0, element.getTextLength()))};
    }
  }

  private static final class GoTemplateBuiltinIdentifierReference extends PsiReferenceBase<PsiElement> {
    private GoTemplateBuiltinIdentifierReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }

    @Nullable
    @Override
    public PsiElement resolve() {
      String functionName = myElement.getText();
      Ref<PsiElement> resolved = Ref.create();
      // Scans the builtin functions and stops at the first name match by returning false. If
      // nothing matches, the Ref stays empty and resolve returns null.
      GoTemplateUtil.processBuiltinFunctions(myElement.getProject(), (name, value) -> {
        if (functionName.equals(name)) {
          // Prefers the declaration held by the value; when that is null, the value itself becomes
          // the target.
          resolved.set(ObjectUtils.notNull(value.getValue(), value));
          return false;
        }
        return true;
      });
      return resolved.get();
    }

    @NotNull
    @Override
    public Object[] getVariants() {
      // When completion is not allowed at this position, no variants are returned at all.
      if (!GoTemplateCompletionContributor.isCompletionAllowed(myElement)) return ArrayUtil.EMPTY_OBJECT_ARRAY;
      List<LookupElement> result = new ArrayList<>();
      // Every builtin function name is offered with a function icon; the callback returns true so
      // the whole set is visited.
      GoTemplateUtil.processBuiltinFunctions(myElement.getProject(), (name, value) -> {
        result.add(LookupElementBuilder.create(name).withIcon(AllIcons.Nodes.Function));
        return true;
      });
      return result.toArray(LookupElement.EMPTY_ARRAY);
    }
  }

  private static class GoTemplateFieldChainReferenceProvider extends PsiReferenceProvider {
    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull ProcessingContext context) {
      // The GoReference is built on a fake resolvable rather than on the real token. Wrapping it
      // in a DelegatingReference gives a reference whose element is the real template identifier.
      GoTemplateFieldChainReference goReference = new GoTemplateFieldChainReference(element, TextRange.create(0, element.getTextLength()));
      return new PsiReference[]{new DelegatingReference(element, goReference)};
    }
  }

  private static final class DelegatingReference extends PsiPolyVariantReferenceBase<PsiElement> {
    /**
     * Receives every resolve, completion and rename request unchanged.
     */
    private final GoReference myDelegate;

    private DelegatingReference(@NotNull PsiElement element, @NotNull GoReference delegate) {
      super(element, TextRange.from(0, element.getTextLength()));
      myDelegate = delegate;
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
      return myDelegate.multiResolve(incompleteCode);
    }

    @NotNull
    @Override
    public Object[] getVariants() {
      return myDelegate.getVariants();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      return myDelegate.handleElementRename(newElementName);
    }
  }

  private static final class GoTemplateFieldChainReference extends GoReference {
    private GoTemplateFieldChainReference(@NotNull PsiElement element, TextRange rangeInElement) {
      // From here on myElement is the fake wrapper, not the template token itself.
      super(createResolvable(element), rangeInElement);
    }

    @NotNull
    @Override
    protected PsiElement createIdentifier(String newElementName) {
      // Rename produces a template-language identifier, not a Go identifier.
      return GoTemplateElementFactory.createIdentifierFromText(myElement.getProject(), newElementName);
    }

    @Override
    public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
      GoType type = getQualifierType(myElement.getParent());
      // With no qualifier type, returns true without reporting anything, so resolution finds
      // nothing and completion gets no members.
      return type == null || processGoType(type, processor, state);
    }

    @Nullable
    private GoType getQualifierType(@Nullable PsiElement element) {
      if (element instanceof GoTemplateFieldChainExpr) {
        PsiElement qualifier = ((GoTemplateFieldChainExpr)element).getQualifier();
        // For `.User.Name` the qualifier is `.User`, whose type is computed recursively; for a
        // bare `.Name` there is no qualifier, and the type of dot is used.
        return qualifier != null ? getType(qualifier) : getDotType(element);
      }
      return null;
    }

    @Nullable
    private GoType getType(@Nullable PsiElement element) {
      if (element == null) {
        return null;
      }
      else if (element instanceof GoTemplateParenthesesExpr) {
        return getType(((GoTemplateParenthesesExpr)element).getPipeline());
      }
      else if (element instanceof GoTemplateFieldChainExpr) {
        return getFieldChainExprType(element);
      }
      else if (element instanceof GoTemplateVariableExpr) {
        return getVariableExprType(element);
      }
      else if (element instanceof GoTemplateLiteralExpr) {
        // Only the literal "." has a type (the current dot); every other literal yields null.
        return ".".equals(element.getText()) ? getDotType(element) : null;
      }
      else if (element instanceof GoTemplatePipeline) {
        return getPipelineType((GoTemplatePipeline)element);
      }
      // Any other expression kind is untyped, which ends the chain with null.
      return null;
    }

    @Nullable
    private GoType getFieldChainExprType(@NotNull PsiElement element) {
      PsiElement qualifier = ((GoTemplateFieldChainExpr)element).getQualifier();
      GoType qualifierType = qualifier != null ? getType(qualifier) : getDotType(element);
      if (qualifierType == null) {
        return null;
      }
      // A map qualifier yields its value type without resolving the key name. For example,
      // `.M.anything` where M is map[string]int gives int.
      if (qualifierType instanceof GoMapType) {
        return ((GoMapType)qualifierType).getValueType();
      }

      PsiElement identifier = ((GoTemplateFieldChainExpr)element).getIdentifier();

      List<ResolveResult> resolveResults = new ArrayList<>();
      // Collects matches for the chain's last identifier in a list; only the first entry is used
      // below.
      GoScopeProcessor processor = createResolveProcessor(resolveResults, createResolvable(identifier), false);
      processGoType(qualifierType, processor, GoPsiImplUtil.createContextOnElement(element));

      ResolveResult result = ContainerUtil.getFirstItem(resolveResults);
      PsiElement resolve = result != null ? result.getElement() : null;
      if (resolve instanceof GoMethodDeclaration) {
        GoType type = ((GoMethodDeclaration)resolve).getResultType();
        // Of a method's results, only the first type is kept, so func() (string, error) gives
        // string.
        return type instanceof GoTypeList ? ContainerUtil.getFirstItem(((GoTypeList)type).getTypeList()) : type;
      }
      else if (resolve instanceof GoTypeOwner) {
        // Fields and other typed declarations report their own type; anything else resolved yields
        // null.
        return ((GoTypeOwner)resolve).getGoType(null);
      }
      return null;
    }

    @Nullable
    private GoType getVariableExprType(@NotNull PsiElement element) {
      PsiReference reference = element.getReference();
      PsiElement resolve = reference != null ? reference.resolve() : null;
      if (resolve instanceof GoTemplateVarDefinition) {
        // The declaration is the nearest ancestor of the resolved definition, and its pipeline
        // supplies the value being assigned or ranged over.
        GoTemplateVarDeclaration declaration = PsiTreeUtil.getParentOfType(resolve, GoTemplateVarDeclaration.class);
        GoTemplatePipeline pipeline = declaration != null ? declaration.getPipeline() : null;
        GoType pipelineType = getType(pipeline);
        if (pipelineType != null && declaration instanceof GoTemplateRangeVarDeclaration) {
          // a single range variable, or the second of two, takes the element; the first of two takes the key
          List<GoTemplateVarDefinition> definitions = ((GoTemplateRangeVarDeclaration)declaration).getVarDefinitionList();
          int count = definitions.size();
          int index = definitions.indexOf(resolve);
          // Trace: `range $i, $v := .Items` with .Items a []T gives count 2; $v has index 1 and
          // gets T, while $i has index 0 and gets the key type.
          if (count == 1 && index == 0 || count == 2 && index == 1) {
            return getRangeValueType(pipelineType);
          }
          else if (count == 2 && index == 0) {
            // Key types exist only for maps, so $i over a slice, array or channel comes out null.
            return getRangeKeyType(pipelineType);
          }
          else {
            // Three or more definitions, or a definition missing from the list, give no type.
            return null;
          }
        }
        return pipelineType;
      }
      // An unresolved "$" takes the type from the nearest hint and ignores with, block and range
      // redefinitions, matching `$` being the template's root data.
      return "$".equals(element.getText()) ? getDotType(element, false) : null;
    }

    @Nullable
    private GoType getPipelineType(@NotNull GoTemplatePipeline element) {
      List<GoTemplateExpression> expressions = element.getExpressionList();
      // Only the first expression of the pipeline is typed; later commands after a pipe are not
      // looked at.
      GoTemplateExpression expression = ContainerUtil.getFirstItem(expressions);
      return getType(expression);
    }

    @Nullable
    private GoType getDotType(@NotNull PsiElement element) {
      return getDotType(element, true);
    }

    @Nullable
    private GoType getDotType(@NotNull PsiElement element, boolean respectDotUpdates) {
      PsiElement parent = element.getParent();
      GoTemplateDotTypeHint hint = null;
      // Walks up from the parent until it reaches a type hint or the file root. Because the hint
      // is checked before the redefinition test, a hint on a statement wins over that statement's
      // own pipeline.
      while (parent != null) {
        hint = GoTemplateUtil.getDotTypeHint(parent);
        if (hint != null || parent instanceof GoTemplateFile) {
          break;
        }
        if (respectDotUpdates && changesDotValue(parent, element)) {
          // For `{{with .User}}{{.Name}}{{end}}`, `.Name` reaches the with statement, whose
          // pipeline `.User` does not contain it. So dot takes the type of `.User`.
          return getChangedDotType(parent);
        }
        parent = parent.getParent();
      }
      // Reaching the file without a hint leaves dot untyped.
      return hint != null ? GoTemplateUtil.getTypeFromHint(element.getProject(), hint) : null;
    }

    @Nullable
    private GoType getChangedDotType(@NotNull PsiElement element) {
      GoTemplatePipeline pipeline = getRedefinedDot(element);
      GoType type = getType(pipeline);
      // Range sets dot to each element, so it takes the element type; with and block pass the
      // pipeline type through unchanged.
      if (element instanceof GoTemplateRangeStatement) {
        return getRangeValueType(type);
      }
      return type;
    }

    @Nullable
    private static GoType getRangeKeyType(@Nullable GoType type) {
      // Non-map types, including null, give null.
      return ObjectUtils.doIfCast(type, GoMapType.class, mapType -> mapType.getKeyType());
    }

    @Nullable
    private static GoType getRangeValueType(@Nullable GoType type) {
      // Arrays, slices and channels give their element type, and maps give their value type;
      // anything else, including null, gives null.
      if (type instanceof GoArrayOrSliceType) {
        return ((GoArrayOrSliceType)type).getType();
      }
      else if (type instanceof GoChannelType) {
        return ((GoChannelType)type).getType();
      }
      else if (type instanceof GoMapType) {
        return ((GoMapType)type).getValueType();
      }
      else {
        return null;
      }
    }

    private static boolean changesDotValue(@NotNull PsiElement parent, @NotNull PsiElement element) {
      GoTemplatePipeline pipeline = getRedefinedDot(parent);
      // An element inside the statement's own pipeline, such as `.User` in `with .User`, still
      // sees the outer dot, so it is excluded. Non-strict isAncestor also excludes the pipeline
      // itself.
      return pipeline != null && !PsiTreeUtil.isAncestor(pipeline, element, false);
    }

    @Nullable
    private static GoTemplatePipeline getRedefinedDot(@NotNull PsiElement element) {
      if (element instanceof GoTemplateWithStatement) {
        return ((GoTemplateWithStatement)element).getPipeline();
      }
      else if (element instanceof GoTemplateBlockStatement) {
        return ((GoTemplateBlockStatement)element).getPipeline();
      }
      else if (element instanceof GoTemplateRangeStatement) {
        return ((GoTemplateRangeStatement)element).getPipeline();
      }
      else {
        return null;
      }
    }

    @NotNull
    @Override
    public Object[] getVariants() {
      List<PsiElement> result = new ArrayList<>();
      // Each element the processor sees is kept, and returning true keeps the enumeration going to
      // the end.
      processResolveVariants(new GoScopeProcessor() {
        @Override
        public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
          result.add(element);
          return true;
        }
      });
      return result.toArray(PsiElement.EMPTY_ARRAY);
    }
  }
}
