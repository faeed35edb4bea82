/*
 * Provides basic code completion for Go references. The constructor registers four providers, each
 * keyed on where the identifier at the caret sits, and the platform runs every provider whose
 * pattern matches, so their items are combined. ReferenceProvider resolves the reference's
 * completion variants and builds a lookup item for each through GoCompletionUtil, choosing the
 * builder by the kind of element. GoTestFilePattern is a reusable condition that matches elements
 * of Go test files.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoReference;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.and;
import static com.intellij.patterns.StandardPatterns.not;

/**
 * Completes Go names: what a reference can resolve to, receiver members, functions taking the
 * qualifier as first argument, names used but not declared. Also holds shared conditions.
 */
public class GoCompletionContributor extends CompletionContributor {
  public GoCompletionContributor() {
    // Matches any identifier whose parent is a reference expression, qualified or not, so it
    // overlaps with the later registrations.
    extend(CompletionType.BASIC, psiElement(GoTypes.IDENTIFIER).withParent(GoReferenceExpressionBase.class), new ReferenceProvider());
    // Runs only for unqualified references inside a method declaration.
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.referenceExpression().inside(GoMethodDeclaration.class),
           new GoReceiverCompletionProvider());
    // A qualified reference: x.f may become f(x).
    extend(CompletionType.BASIC,
           and(psiElement(GoTypes.IDENTIFIER).withParent(GoReferenceExpression.class),
               not(GoKeywordCompletionContributor.referenceExpression())),
           new GoMethodLikeFunctionCompletionProvider());
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.referenceExpression(), new GoUnresolvedReferencesCompletionProvider());
  }

  /** Offers every name the reference at the caret can resolve to. */
  private static final class ReferenceProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The pattern guarantees that the caret identifier's parent is a reference expression, so
      // the parent's reference is the one being completed.
      PsiReference reference = parameters.getPosition().getParent().getReference();
      // Other kinds of reference produce no items from this provider.
      if (!(reference instanceof GoReference)) return;
      // With this matcher, a prefix can match the starts of the name's humps: "gV" matches
      // "getValue".
      CompletionResultSet res = GoCompletionUtil.withCamelHumpPrefixMatcher(result);
      ((GoReference)reference).getCompletionVariants().forEach((name, element) -> {
        // The map key becomes the lookup string, so a variant can be listed under a name other
        // than the element's own name.
        GoLookupElementOptions options = new GoLookupElementOptions().setLookupString(name)
          .setInsertHandler(GoCompletionUtil.Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER);
        if (element instanceof GoTypeSpec) {
          // Types get no insert handler, so choosing a type inserts only its name. The options
          // object is created for each variant, so clearing the handler here does not affect other
          // items.
          res.addElement(GoCompletionUtil.createTypeLookupElement((GoTypeSpec)element, options.setInsertHandler(null)));
        }
        else if (element instanceof GoFunctionOrMethodDeclaration) {
          res.addElement(GoCompletionUtil.createFunctionOrMethodLookupElement((GoFunctionOrMethodDeclaration)element, options));
        }
        else if (element instanceof GoNamedElement) {
          res.addElement(GoCompletionUtil.createVariableLikeLookupElement((GoNamedElement)element, options));
        }
        else {
          // Any other element gets a plain item with no priority, type text or insert handler.
          res.addElement(LookupElementBuilder.create(element, name));
        }
      });
    }
  }

  /** Accepts elements of a test file ({@code _test.go}); completion runs on a copy of the file. */
  public static class GoTestFilePattern extends PatternCondition<PsiElement> {
    public GoTestFilePattern() {
      super("in test file");
    }

    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      PsiFile file = element.getContainingFile();
      // An element without a containing file is never accepted.
      if (file == null) return false;
      String name = file.getOriginalFile().getName();
      // "foo_test.go" is accepted, while "test.go" and "foo_test.go.bak" are not.
      return name.endsWith("_test.go");
    }
  }
}
