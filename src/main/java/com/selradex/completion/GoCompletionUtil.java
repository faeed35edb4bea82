package com.selradex.completion;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CamelHumpMatcher;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoCompletionUtil {
  /** The import a completion item needs; its insert handler adds it to the file. */
  public static final Key<GoImport> GO_IMPORT_KEY = Key.create("GO_IMPORT_KEY");

  private GoCompletionUtil() {
  }

  public static final class Lazy {
    public static final InsertHandler<LookupElement> VARIABLE_OR_FUNCTION_INSERT_HANDLER =
      GoAutoImportInsertHandler.Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER;

    private Lazy() {
    }
  }

  /**
   * How close a package path is to the base path: the number of leading path segments they share,
   * so that sibling packages sort before far ones.
   */
  public static int calculatePackagePriority(@NotNull String path, @NotNull String basePath) {
    String[] pathSegments = StringUtil.trimStart(path, "/").split("/");
    String[] baseSegments = StringUtil.trimStart(basePath, "/").split("/");
    int common = 0;
    while (common < pathSegments.length && common < baseSegments.length && pathSegments[common].equals(baseSegments[common])) {
      common++;
    }
    return common;
  }

  /** Commits the document and returns the element just before the caret. */
  @Nullable
  public static PsiElement commitAndGetElementAtCaret(@NotNull InsertionContext context) {
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    PsiFile file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(context.getDocument());
    if (file == null) return null;
    int offset = context.getEditor().getCaretModel().getOffset();
    return file.findElementAt(offset > 0 ? offset - 1 : offset);
  }

  @NotNull
  public static LookupElement createFunctionOrMethodLookupElement(@NotNull GoNamedElement function,
                                                                  @NotNull GoLookupElementOptions options) {
    LookupElementBuilder builder = createBuilder(function, options);
    GoSignature signature = function instanceof GoSignatureOwner ? ((GoSignatureOwner)function).getSignature() : null;
    if (signature != null) {
      builder = builder.withTailText(signature.getParameters().getText() + getPackageTail(function, options), true);
      GoType result = signature.getResultType();
      if (result != null) builder = builder.withTypeText(result.getText());
    }
    return finish(builder, options);
  }

  /**
   * " (import path)" of the element's package when the options' context lies in a file of another
   * package, so that same-named items of two packages can be told apart; else empty.
   */
  @NotNull
  private static String getPackageTail(@NotNull GoNamedElement element, @NotNull GoLookupElementOptions options) {
    PsiElement context = GoPsiImplUtil.getContextElement(options.getResolveState());
    PsiFile contextFile = context != null ? context.getContainingFile().getOriginalFile() : null;
    PsiFile file = element.getContainingFile();
    if (!(contextFile instanceof GoFile) || !(file instanceof GoFile) || GoPsiImplUtil.isBuiltinFile(file)) return "";
    if (Objects.equals(file.getParent(), contextFile.getParent()) &&
        Objects.equals(((GoFile)file).getCanonicalPackageName(), ((GoFile)contextFile).getCanonicalPackageName())) {
      return "";
    }
    String importPath = ((GoFile)file).getImportPath(GoVendoringUtil.isVendoringEnabled(contextFile));
    return importPath != null ? " (" + importPath + ")" : "";
  }

  @NotNull
  public static LookupElement createTypeLookupElement(@NotNull GoTypeSpec spec, @NotNull GoLookupElementOptions options) {
    return finish(createBuilder(spec, options), options);
  }

  @NotNull
  public static LookupElement createVariableLikeLookupElement(@NotNull GoNamedElement element,
                                                              @NotNull GoLookupElementOptions options) {
    LookupElementBuilder builder = createBuilder(element, options);
    GoType type = element.getGoType(options.getResolveState());
    if (type != null) builder = builder.withTypeText(type.getText());
    return finish(builder, options);
  }

  @NotNull
  private static LookupElementBuilder createBuilder(@NotNull GoNamedElement element, @NotNull GoLookupElementOptions options) {
    String lookupString = options.getLookupString();
    if (lookupString == null) lookupString = StringUtil.notNullize(element.getName());
    LookupElementBuilder builder = LookupElementBuilder.create(element, lookupString)
      .withLookupStrings(options.getOtherLookupStrings())
      .withInsertHandler(options.getInsertHandler());
    GoImport goImport = options.getImport();
    if (goImport != null) builder.putUserData(GO_IMPORT_KEY, goImport);
    return builder;
  }

  @NotNull
  private static LookupElement finish(@NotNull LookupElementBuilder builder, @NotNull GoLookupElementOptions options) {
    LookupElement result = PrioritizedLookupElement.withPriority(builder, options.getPriority());
    GoImport goImport = options.getImport();
    if (goImport != null) result.putUserData(GO_IMPORT_KEY, goImport);
    return result;
  }

  /** A matcher that takes the prefix as the start of the name or as the starts of its humps. */
  @NotNull
  public static PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
    return new CamelHumpMatcher(prefix);
  }

  @NotNull
  public static CompletionResultSet withCamelHumpPrefixMatcher(@NotNull CompletionResultSet result) {
    return result.withPrefixMatcher(createPrefixMatcher(result.getPrefixMatcher().getPrefix()));
  }

  /**
   * Whether the completed item is the value of a composite literal element with the line ending
   * right after it, so that a comma has to follow it.
   */
  public static boolean isAtElementValueWithNewLineCheap(@NotNull InsertionContext context) {
    Document document = context.getDocument();
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);
    PsiFile file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(document);
    if (file == null || !isLineEndAfter(document, context.getTailOffset())) return false;
    PsiElement element = file.findElementAt(context.getStartOffset());
    GoValue value = PsiTreeUtil.getParentOfType(element, GoValue.class);
    return value != null && value.getParent() instanceof GoElement;
  }

  /**
   * Whether the offset ends the value of a composite literal element and the line ends there, as
   * when Enter is typed after {@code a: 1} in a multi-line literal.
   */
  public static boolean isAtElementValueWithNewLineCheap(@NotNull PsiFile file, @NotNull Document document, int offset) {
    if (offset <= 0 || !isLineEndAfter(document, offset)) return false;
    PsiElement leaf = file.findElementAt(offset - 1);
    while (leaf instanceof PsiWhiteSpace && !leaf.textContains('\n')) {
      leaf = PsiTreeUtil.prevLeaf(leaf);
    }
    if (leaf == null || leaf instanceof PsiWhiteSpace) return false;
    GoValue value = PsiTreeUtil.getParentOfType(leaf, GoValue.class);
    // The outermost value that ends with this leaf is the element's value.
    while (value != null && !(value.getParent() instanceof GoElement)) {
      value = PsiTreeUtil.getParentOfType(value, GoValue.class);
    }
    return value != null && value.getTextRange().getEndOffset() == leaf.getTextRange().getEndOffset();
  }

  private static boolean isLineEndAfter(@NotNull Document document, int offset) {
    CharSequence text = document.getCharsSequence();
    int i = offset;
    while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) i++;
    return i >= text.length() || text.charAt(i) == '\n' || text.charAt(i) == '\r';
  }
}
