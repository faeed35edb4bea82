/*
 * Offers, after a qualifier such as x. and only on a repeated completion call, package-level
 * functions whose first parameter accepts the qualifier's type, and turns the chosen one into a
 * call that takes the qualifier as its first argument. addCompletions finds the qualifier's type,
 * then draws candidates from three sources: exported names in the function index that this file
 * can import, functions of the SDK builtin file, and unexported functions of the current package.
 * isMatched filters every candidate by prefix and by first-parameter compatibility before
 * addElement wraps it. On selection, HANDLER replaces the whole qualified reference with a live
 * template of the form name(qualifier...).
 */
package com.selradex.completion;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.editor.template.GoLocalNameMacro;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.index.GoFunctionIndex;
import com.selradex.stubs.index.GoIdFilter;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodLikeFunctionCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Runs after the lookup string is inserted and rewrites x.Name into a call to Name with x as the
   * first argument.
   */
  private static final InsertHandler<LookupElement> HANDLER = (context, item) -> {
    GoFunctionDeclaration function = ObjectUtils.tryCast(item.getPsiElement(), GoFunctionDeclaration.class);
    GoSignature signature = ObjectUtils.doIfNotNull(function, d -> d.getSignature());
    // Items that are not function declarations, or that have no signature, keep the plain inserted
    // text.
    if (signature == null) return;

    // The document must be committed so that findElementAt sees the just-inserted lookup string in
    // the PSI.
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getEditor().getDocument());

    PsiElement position = context.getFile().findElementAt(context.getStartOffset());
    GoReferenceExpressionBase expression = PsiTreeUtil.getParentOfType(position, GoReferenceExpressionBase.class);
    GoQualifier qualifier = expression != null ? ((GoReferenceExpressionBase)expression).getQualifier() : null;
    // Without a qualifier there is no receiver value to move into the argument list.
    if (qualifier == null) return;

    boolean withVendoring = GoVendoringUtil.isVendoringEnabled(context.getFile());

    GoTemplate template = new GoTemplate((GoFile)context.getFile());
    // For non-builtin functions the name comes from a FUNC variable computed by GoLocalNameMacro
    // from the import path and name; requireNonNull throws if either is missing.
    if (!GoPsiImplUtil.isBuiltinFile(function.getContainingFile())) {
      MacroCallNode localNameMacro = new MacroCallNode(new GoLocalNameMacro());
      localNameMacro.addParameter(new ConstantNode(Objects.requireNonNull(function.getContainingFile().getImportPath(withVendoring))));
      localNameMacro.addParameter(new ConstantNode(Objects.requireNonNull(function.getName())));
      template.getTemplate().addVariable("FUNC", localNameMacro, false);
    }
    else {
      // Builtin functions are written by their bare name.
      template.addTextSegment(Objects.requireNonNull(function.getName()));
    }
    template.addTextSegment("(");
    template.addTextSegment(((GoQualifier)qualifier).getText());

    // With more than one parameter definition, the caret stops after "x, " so the remaining
    // arguments can be typed. For example, x.Rep completing a Repeat(s, count) gives Repeat(x, |)
    // with the caret at the bar.
    if (signature.getParameters().getDefinitionList().size() > 1) {
      template.addTextSegment(", ");
      template.addEndVariable();
      template.addTextSegment(")");
      template.addListener(new TemplateEditingAdapter() {
        @Override
        public void templateFinished(@NotNull Template template, boolean brokenOff) {
          // Shows parameter info once the template ends, as a hint for the arguments still to be
          // typed.
          AutoPopupController.getInstance(context.getProject()).autoPopupParameterInfo(context.getEditor(), null);
        }
      });
    }
    else {
      // A single-parameter call is already complete, so the caret goes after the closing
      // parenthesis.
      template.addTextSegment(")");
      template.addEndVariable();
    }
    // Starting at the expression's offset and replacing its full text range removes both the
    // qualifier and the typed name.
    template.startTemplate(context.getEditor(), expression.getTextOffset(),
                           GoBundle.message("go.completion.method.like.completion.command.name"), expression.getTextRange());
  };

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    // A first invocation only advertises the completion shortcut; candidates appear only from the
    // second invocation on.
    if (parameters.getInvocationCount() < 2) {
      String shortcut = KeymapUtil.getFirstKeyboardShortcutText(ActionManager.getInstance().getAction("CodeCompletion"));
      result.addLookupAdvertisement(GoBundle.message("go.completion.method.like.completion.advertisement", shortcut));
      return;
    }

    PsiElement position = parameters.getPosition();
    // Null when the caret is not on the identifier of a qualified reference, or when the
    // qualifier's type cannot be found.
    GoType type = getExpectedFirstFunctionArgumentType(position);
    if (type == null) return;

    Project project = position.getProject();
    // Camel-hump matching lets a prefix such as "RA" match a name like ReadAll.
    CompletionResultSet finalResult = GoCompletionUtil.withCamelHumpPrefixMatcher(result);
    Module module = GoUtil.module(parameters.getOriginalFile());
    boolean withVendoring = GoVendoringUtil.isVendoringEnabled(module);
    PrefixMatcher prefixMatcher = finalResult.getPrefixMatcher();
    GlobalSearchScope scope = GoUtil.goPathResolveScope(parameters.getOriginalFile());
    // The name set is already narrowed to capitalized names that match the prefix, so only a few
    // index lookups run.
    for (String functionName : getExportedFunctionNames(project, prefixMatcher)) {
      GoFunctionIndex.process(functionName, project, scope, GoIdFilter.getProductionFilter(project), f -> {
        // Lets the user's cancellation interrupt what can be a long index walk.
        ProgressManager.checkCanceled();
        GoFile functionFile = f.getContainingFile();
        // Functions that this file cannot import are skipped, and returning true
        // keeps the index walk going.
        if (!GoPsiImplUtil.canBeAutoImported(functionFile, false, module, withVendoring, parameters.getOriginalFile())) return true;
        if (isMatched(f, functionName, type, prefixMatcher, position)) {
          // The import path travels with the element so that choosing it can add the import.
          addElement(finalResult, functionName, f, functionFile.getImportPath(withVendoring), position);
        }
        return true;
      });
    }

    // todo: dry
    for (GoFunctionDeclaration builtin : getBuiltinFunctions(position)) {
      String functionName = builtin.getName();
      if (isMatched(builtin, functionName, type, prefixMatcher, position)) {
        // Builtins need no import, so no import path is passed.
        addElement(finalResult, functionName, builtin, null, position);
      }
    }

    // Unexported functions can only be used inside their own package, and so need no import
    // either.
    for (GoFunctionDeclaration unexportedFunction : getUnexportedPackageFunctions(parameters.getOriginalFile())) {
      String functionName = unexportedFunction.getName();
      if (isMatched(unexportedFunction, functionName, type, prefixMatcher, position)) {
        addElement(finalResult, functionName, unexportedFunction, null, position);
      }
    }
  }

  @NotNull
  private static Collection<? extends GoFunctionDeclaration> getBuiltinFunctions(@NotNull PsiElement position) {
    GoFile builtinFile = GoSdkUtil.findBuiltinFile(position);
    // When no builtin file is found, the builtin candidates are empty.
    Collection<? extends GoFunctionDeclaration> functions = builtinFile != null ? builtinFile.getFunctions() : Collections.emptyList();
    return functions;
  }

  @NotNull
  private static Collection<GoFunctionDeclaration> getUnexportedPackageFunctions(@NotNull PsiFile currentFile) {
    List<GoFunctionDeclaration> result = new SmartList<>();
    // A file that is not a GoFile yields no package and an empty list.
    GoPackage goPackage = ObjectUtils.doIfCast(currentFile, GoFile.class, f -> GoPackage.of(f));
    if (goPackage == null) return result;
    goPackage.processFiles((PsiFile file) -> {
      Collection<? extends GoFunctionDeclaration> functions = ObjectUtils.doIfCast(file, GoFile.class, f -> f.getFunctions());
      if (functions != null) {
        for (GoFunctionDeclaration function : functions) {
          // Public functions are left out here because the exported index pass already covers
          // them.
          if (!function.isPublic()) result.add(function);
        }
      }
      return true;
    });
    return result;
  }

  /**
   * A null function name always fails to match.
   */
  @Contract("_, null, _, _, _ -> false")
  private static boolean isMatched(@NotNull GoFunctionDeclaration builtin,
                                   @Nullable String functionName,
                                   @NotNull GoType type,
                                   @NotNull PrefixMatcher matcher,
                                   @Nullable PsiElement context) {
    // The checks are ordered from cheapest to costliest, so the type check runs only for names
    // that match the prefix.
    return functionName != null && matcher.isStartMatch(functionName) && hasFirstArgumentWithCompatibleType(builtin, type, context);
  }

  private static boolean hasFirstArgumentWithCompatibleType(@NotNull GoFunctionDeclaration builtin,
                                                            @NotNull GoType expectedType,
                                                            @Nullable PsiElement context) {
    GoType firstParamType = getParameterTypeByIndex(builtin.getSignature());
    // Checks the qualifier's type against the first parameter's type in the caret's context. A
    // function with no first parameter type never matches.
    return firstParamType != null && GoTypeUtil.isAssignable(firstParamType, null, expectedType, context, false);
  }

  private static void addElement(@NotNull CompletionResultSet result,
                                 @NotNull String functionName,
                                 @NotNull GoFunctionDeclaration builtin,
                                 @Nullable String importPath,
                                 @NotNull PsiElement position) {
    // A null import path means the element carries no import.
    GoImport goImport = importPath != null ? new GoImport(importPath) : null;
    // The position's file tells which items are of another package, so that their package is shown.
    GoLookupElementOptions options = new GoLookupElementOptions().setLookupString(functionName)
      .setImport(goImport)
      .setInsertHandler(HANDLER)
      .setPriority(5.0)
      .setResolveState(GoPsiImplUtil.createContextOnElement(position));
    // Builds the lookup element with the import, the method-like insert handler and a fixed
    // priority of 5.0.
    result.addElement(GoCompletionUtil.createFunctionOrMethodLookupElement(builtin, options));
  }

  @Nullable
  private static GoType getParameterTypeByIndex(@Nullable GoSignature signature) {
    if (signature == null) return null;
    // Uses the type of the first parameter definition. When index 0 has no definition, it falls
    // back to the parameter type at index 0.
    GoParamDefinition parameterDefinition = signature.getParameters().getDefinitionByIndex(0);
    return parameterDefinition != null ? parameterDefinition.getGoType(null) : signature.getParameters().getTypeByIndex(0);
  }

  @Nullable
  private static GoType getExpectedFirstFunctionArgumentType(@NotNull PsiElement position) {
    GoReferenceExpressionBase expression = PsiTreeUtil.getParentOfType(position, GoReferenceExpressionBase.class);
    PsiElement identifier = expression != null ? expression.getIdentifier() : null;
    // Applies only when the caret element is the reference's own identifier, such as Fo in x.Fo.
    if (position != identifier) return null;

    // A qualifier that is not an expression yields no type, so nothing is offered.
    GoExpression qualifier = ObjectUtils.tryCast(expression.getQualifier(), GoExpression.class);
    return qualifier != null ? qualifier.getGoType(null) : null;
  }

  @NotNull
  private static Set<String> getExportedFunctionNames(@NotNull Project project, @NotNull PrefixMatcher prefixMatcher) {
    Set<String> result = new HashSet<>();
    // Walks every key of the function index and keeps those accepted below.
    StubIndex.getInstance().processAllKeys(GoFunctionIndex.KEY, project, new CancellableCollectProcessor<String>(result) {
      @Override
      protected boolean accept(String s) {
        // A capitalized name is exported in Go.
        return StringUtil.isCapitalized(s) && prefixMatcher.isStartMatch(s);
      }
    });
    return result;
  }
}
