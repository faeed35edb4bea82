/*
 * Fills in the first argument of a completed testify function with the single testing handle
 * visible at the caret. It applies to functions in the listed testify subpackages whose first
 * parameter is a TestingT. handleInsert checks the function, commits the document to find the
 * call, then resolves variables in the enclosing function. A testing.T variable contributes its
 * name, and a value whose named type implements testify's TestingSuite contributes name.T(). If no
 * candidate or more than one is found, or the call already has arguments, nothing is inserted.
 */
package com.selradex.completion.testify;

import com.selradex.completion.GoCompletionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopes;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler for completion items for Testify package.
 */
public class GoTestifyCompletionInsertHandler implements InsertHandler<LookupElement> {

  private static final String TESTIFY_IMPORT_PATH = "github.com/stretchr/testify";
  /**
   * The completed function's package import path must equal one of these exactly.
   */
  private static final Set<String> TESTIFY_PACKAGES = Set.of(
      TESTIFY_IMPORT_PATH + "/assert",
      TESTIFY_IMPORT_PATH + "/require",
      TESTIFY_IMPORT_PATH + "/mock",
      TESTIFY_IMPORT_PATH + "/suite");
  private static final String TESTING_T_TYPE_NAME = "TestingT";
  private static final String TESTING_SUITE_INTERFACE_NAME = "TestingSuite";

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    PsiElement element = item.getPsiElement();
    // Items without a PSI element, or not from the testify packages, keep the default insertion.
    if (element == null || !isTestifyAssertLikeFunction(element, context)) {
      return;
    }
    // isTestifyAssertLikeFunction returns true only after reading a first parameter type from the
    // signature, so both are present here.
    assert element instanceof GoFunctionOrMethodDeclaration && ((GoSignatureOwner)element).getSignature() != null;

    // Committing makes the PSI at the caret reflect the just-inserted name and parentheses before
    // the call is looked up.
    PsiElement elementAtCaret = GoCompletionUtil.commitAndGetElementAtCaret(context);
    String testingTExpression = elementAtCaret != null ? findSingleTestingTExpression(elementAtCaret, (GoNamedSignatureOwner)element) : null;
    if (testingTExpression == null) {
      return;
    }
    // The search stops at the enclosing statement, so a call belonging to an outer statement is
    // not picked up.
    GoCallExpr call = PsiTreeUtil.getParentOfType(elementAtCaret, GoCallExpr.class, false, GoStatement.class);
    GoArgumentList argumentList = call != null ? call.getArgumentList() : null;
    // Text is inserted only into an empty, closed argument list such as assert.True(), never over
    // arguments already typed.
    if (argumentList == null 
        || !argumentList.getExpressionList().isEmpty()
        || argumentList.getRparen() == null) {
      return;
    }

    int parametersNumber = ((GoSignatureOwner)element).getSignature().getParameters().getDefinitionList().size();
    // With one parameter the expression is the whole argument list; otherwise a trailing ", "
    // leaves room for the next argument.
    String insertionText = parametersNumber == 1 ? testingTExpression : testingTExpression + ", ";
    int leftParenOffset = argumentList.getLparen().getTextOffset();
    context.getDocument().insertString(leftParenOffset + 1, insertionText);

    // Example: with '(' at offset 10, the text "t, " puts the caret at 14, after the comma; the
    // text "t" gives 12, then 13, past the ')'.
    int newCaretOffset = leftParenOffset + 1 + insertionText.length();
    if (parametersNumber == 1) {
      // put caret after the parenthesis if there are no other arguments
      newCaretOffset += 1;
    }
    context.getEditor().getCaretModel().moveToOffset(newCaretOffset);
  }

  /**
   * True only for function or method declarations from the listed testify packages whose first
   * parameter type is testify's TestingT or is accepted by GoStdlibUtil.isTestingT.
   */
  private static boolean isTestifyAssertLikeFunction(@NotNull PsiElement element, @NotNull InsertionContext context) {
    if (!(element instanceof GoFunctionOrMethodDeclaration)) {
      return false;
    }
    String importPath = GoUtil.getImportPath(element, context.getFile());
    if (importPath == null || !TESTIFY_PACKAGES.contains(importPath)) {
      return false;
    }

    // A missing signature or first parameter type yields null through the Optional chain rather
    // than an exception.
    GoType firstParameterType = Optional.of(((GoSignatureOwner)element))
        .map(f -> f.getSignature())
        .map(s -> s.getParameters().getTypeByIndex(0))
        .orElse(null);
    return firstParameterType != null &&
            (GoTypeUtil.isKnownType(firstParameterType, context.getFile(), importPath, TESTING_T_TYPE_NAME, false) ||
             GoStdlibUtil.isTestingT(firstParameterType, context.getFile()));
  }

  @Nullable
  private static String findSingleTestingTExpression(@NotNull PsiElement context, @NotNull GoNamedSignatureOwner testifyFunction) {
    // The search starts at the innermost function or method around the caret; outside one there is
    // nothing to resolve against.
    GoSignatureOwner scope = PsiTreeUtil.getParentOfType(context, GoSignatureOwner.class, true);
    if (scope == null) {
      return null;
    }

    Ref<String> resultExpression = Ref.create();
    // TestingSuite is looked up lazily, only when a candidate's type needs the interface check,
    // and at most once per search.
    NullableLazyValue<GoInterfaceType> testifyTestingSuite = NullableLazyValue.createValue(() -> Optional.ofNullable(findTestifyPackage(testifyFunction, context))
        .map(pkg -> getDirectoriesScope(pkg, context.getProject()))
        .map(pkgScope -> GoTypeUtil.findInterface(context.getProject(), pkgScope, TESTING_SUITE_INTERFACE_NAME))
        .orElse(null));

    // Only parameters, variables and receivers count; any other resolvable name is skipped by
    // returning true to continue.
    GoReference.processResolvableVariants(context, scope, (name, element) -> {
      if (!(element instanceof GoParamDefinition || element instanceof GoVarDefinition || element instanceof GoReceiver)) {
        return true;
      }
      String testingTExpression = calculateTestingTExpression((GoNamedElement)element, context, testifyTestingSuite);
      if (testingTExpression == null) {
        return true; // just skip current element
      }
      // The first match is remembered, and a second one clears it and stops processing, so an
      // ambiguous scope yields no insertion.
      if (resultExpression.isNull()) {
        resultExpression.set(testingTExpression);
        return true; // continue searching
      }
      // found second match, give up
      resultExpression.set(null);
      return false;
    });

    // nullize also turns the empty string produced for a nameless suite variable into null.
    return StringUtil.nullize(resultExpression.get());
  }

  @Nullable
  private static GoPackage findTestifyPackage(@NotNull GoNamedSignatureOwner testifyFunction, @NotNull PsiElement context) {
    PsiDirectory containingDirectory = testifyFunction.getContainingFile().getContainingDirectory();
    // Walks up from the function's directory, itself included, to the first directory whose name
    // begins with "testify".
    PsiDirectory testifyDirectory = (PsiDirectory)PsiTreeUtil.findFirstParent(containingDirectory,
                                                                              p -> p instanceof PsiDirectory &&
                                                                                   ((PsiDirectory)p).getName().startsWith("testify"));
    GoPackage testifyPackage = testifyDirectory != null ? GoPackage.in(testifyDirectory, "testify") : null;
    // The package counts only when its import path, computed with the caret context's vendoring
    // setting, is exactly the testify root.
    return testifyPackage != null && TESTIFY_IMPORT_PATH.equals(getImportPath(testifyPackage, context)) ? testifyPackage : null;
  }

  @Nullable
  private static String getImportPath(@NotNull GoPackage pkg, @NotNull PsiElement context) {
    return pkg.getImportPath(GoVendoringUtil.isVendoringEnabled(context));
  }

  @NotNull
  private static GlobalSearchScope getDirectoriesScope(@NotNull GoPackage pkg, @NotNull Project project) {
    // The scope includes subdirectories, so interfaces declared in nested packages such as suite
    // are found from the root package.
    return GlobalSearchScopes.directoriesScope(project, true, pkg.getDirectories().toArray(VirtualFile.EMPTY_ARRAY));
  }

  @Nullable
  private static String calculateTestingTExpression(
      @NotNull GoNamedElement element,
      @NotNull PsiElement context, 
      @NotNull NullableLazyValue<GoInterfaceType> testifyTestingSuite) {
    GoType type = element.getGoType(null);
    if (type == null) {
      return null;
    }
    // A testing.T variable is used directly by its name.
    if (GoStdlibUtil.isStdLibType(type, context, "testing", "T")) {
      return StringUtil.notNullize(element.getName());
    }
    GoType unwrappedType = GoTypeUtil.unwrapPointerAndParTypes(type);
    // Pointers and parentheses are stripped so a pointer to a suite type qualifies. Builtin types
    // are rejected before the interface check, which forces the lazy lookup.
    if (GoTypeUtil.isNamedType(unwrappedType)
        && !GoPsiImplUtil.builtin(unwrappedType.resolve(context))
        && testifyTestingSuite.getValue() != null
        && GoTypeUtil.isImplementsInterface(testifyTestingSuite.getValue(), type, true, context)) {
      // type implements the testify `TestingSuite` interface
      String variableName = element.getName();
      // A suite variable s yields "s.T()"; a nameless element yields "", which the caller later
      // turns into null.
      return variableName != null ? variableName + ".T()" : "";
    }
    return null;
  }
}
