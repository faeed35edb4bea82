/*
 * Offers completions of the form receiver.member when the caret is on an unqualified identifier
 * inside a method declaration. It builds a throwaway Go snippet in which a variable of the
 * receiver's type is selected with the typed identifier. That synthetic reference is then resolved
 * to list the type's fields and methods. Each one becomes a lookup element whose lookup string
 * carries the receiver name as a prefix, and these are matched with a camel-hump prefix matcher.
 */
package com.selradex.completion;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoScopeProcessor;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReceiverCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    GoReferenceExpression expression = PsiTreeUtil.getParentOfType(position, GoReferenceExpression.class);
    // Only unqualified references are handled; a qualified one such as x.fo adds nothing here.
    if (expression == null || expression.getQualifier() != null) return;

    GoReceiver receiver = getReceiver(expression);
    String receiverName = receiver != null ? receiver.getName() : null;
    // A receiver without a name gives null here, leaving nothing to prefix, so no items are
    // offered.
    if (receiverName == null) return;

    GoReference reference = createReference(receiver, expression);
    if (reference != null) {
      CompletionResultSet res = GoCompletionUtil.withCamelHumpPrefixMatcher(result);
      reference.processResolveVariants(new GoScopeProcessor() {
        @Override
        public boolean isCompletion() {
          return true;
        }

        @Override
        public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
          // Elements that are unnamed or have an empty name are skipped, and true keeps the walk
          // going.
          String name = ObjectUtils.doIfCast(element, GoNamedElement.class, named -> named.getName());
          if (StringUtil.isEmpty(name)) return true;

          // For receiver s and field count, the lookup string is s.count, with the shared insert
          // handler for variables and functions.
          String lookup = receiverName + "." + name;
          InsertHandler<LookupElement> handler = GoCompletionUtil.Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER;
          GoLookupElementOptions options = new GoLookupElementOptions().setLookupString(lookup).setInsertHandler(handler);
          // Only named fields, embedded fields and method declarations become items; any other
          // variant is ignored.
          if (element instanceof GoFieldDefinition || element instanceof GoAnonymousFieldDefinition) {
            res.addElement(GoCompletionUtil.createVariableLikeLookupElement((GoNamedElement)element, options));
          }
          else if (element instanceof GoMethodDeclaration) {
            res.addElement(GoCompletionUtil.createFunctionOrMethodLookupElement((GoMethodDeclaration)element, options));
          }
          return true;
        }
      }, GoPsiImplUtil.createContextOnElement(parameters.getPosition()));
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Nullable
  private static GoReference createReference(@NotNull GoReceiver receiver, @NotNull GoReferenceExpression expression) {
    // Pointer and parenthesized wrappers are stripped, so receiver (s *Server) resolves through
    // Server to its type spec; a type that does not resolve to a type spec yields no reference.
    GoType type = GoTypeUtil.unwrapPointerAndParTypes(receiver.getType());
    GoTypeSpec resolvedType = type != null ? ObjectUtils.tryCast(type.resolve(ResolveState.initial()), GoTypeSpec.class) : null;
    String typeName = resolvedType != null ? resolvedType.getName() : null;
    if (typeName == null) return null;

    // The original file is used because completion works on a copy, and its import path, with
    // vendoring judged at the completion site, is what the snippet imports.
    GoFile typeFile = ObjectUtils.tryCast(type.getContainingFile().getOriginalFile(), GoFile.class);
    String typeImportPath = typeFile != null ? typeFile.getImportPath(GoVendoringUtil.isVendoringEnabled(expression)) : null;
    if (typeImportPath == null) return null;

    // Builtin types need no import or qualifier; any other type is imported under the alias pkg.
    String importString = GoPsiImplUtil.builtin(type) ? "" : "import pkg \"" + typeImportPath + "\";";
    String qualifier = StringUtil.isNotEmpty(importString) ? "pkg." : "";
    // For type Server in package a/b and typed identifier fo, the text is package main; import pkg
    // "a/b";var (a pkg.Server; b = a.fo), where a.fo is the reference whose variants are the
    // type's members.
    String text = "package main; " + importString + "var (a " + qualifier + typeName + "; b = a." + expression.getIdentifier().getText() + ")";
    GoVarDeclaration declaration = GoElementFactory.createElement(expression.getProject(), text, GoVarDeclaration.class, null);
    // The last var spec is b and its last expression is the selector a.fo; if any parse step
    // fails, null flows through to the result.
    GoVarSpec varSpec = (GoVarSpec)ContainerUtil.getLastItem(declaration != null ? declaration.getVarSpecList() : null);
    GoExpression last = (GoExpression)ContainerUtil.getLastItem(varSpec != null ? varSpec.getExpressionList() : null);
    GoReferenceExpression refExpr = ObjectUtils.tryCast(last, GoReferenceExpression.class);
    return refExpr != null ? refExpr.getReference() : null;
  }

  @Nullable
  private static GoReceiver getReceiver(@Nullable PsiElement context) {
    // The nearest enclosing method declaration supplies the receiver; inside a plain function
    // there is none, and completion stops.
    GoMethodDeclaration method = PsiTreeUtil.getParentOfType(context, GoMethodDeclaration.class);
    return method != null ? method.getReceiver() : null;
  }
}
