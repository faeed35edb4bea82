package com.selradex.template.integration;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.completion.GoCompletionUtil;
import com.selradex.completion.GoLookupElementOptions;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.stubs.index.GoTypesIndex;
import com.selradex.template.psi.GoTemplateEmptyStatement;
import com.selradex.template.psi.GoTemplateFile;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplateTypeHintCompletionContributor extends CompletionContributor {
  /**
   * Matches a comment that is the child of an empty statement in a template file, which is where a
   * hint comment sits; the same test gates the completions, the replacement range and the insert
   * handler.
   */
  private static final PsiElementPattern.Capture<PsiComment> GO_TEMPLATE_COMMENT = PlatformPatterns
    .psiElement(PsiComment.class)
    .inFile(StandardPatterns.instanceOf(GoTemplateFile.class))
    .withParent(PlatformPatterns.psiElement(GoTemplateEmptyStatement.class));

  // Inside a type hint comment, replaces the completed text with the full import path and type name.
  private static final InsertHandler<LookupElement> HANDLER = (context, item) -> {
    // Commits first so that the PSI lookup below sees the document with the lookup string already
    // inserted.
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getEditor().getDocument());
    PsiElement position = context.getFile().findElementAt(context.getStartOffset());
    GoImport goImport = (GoImport)item.getUserData(GoCompletionUtil.GO_IMPORT_KEY);
    GoTypeSpec typeSpec = ObjectUtils.tryCast(item.getPsiElement(), GoTypeSpec.class);
    // Acts only when the caret is still in a hint comment and the item carries both an import and
    // a type spec; any other item keeps the text it inserted.
    if (GO_TEMPLATE_COMMENT.accepts(position) && goImport != null && typeSpec != null) {
      assert position != null;
      Document document = context.getDocument();
      String newHint = goImport.getImportPath() + "." + typeSpec.getName();
      // For example, an item with lookup string z.Foo from package path x.y/z is replaced by
      // x.y/z.Foo, and the range runs to the identifier end so no leftover characters remain.
      document.replaceString(context.getStartOffset(), context.getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET), newHint);
      context.getEditor().getCaretModel().moveToOffset(context.getStartOffset() + newHint.length());
    }
  };

  public GoTemplateTypeHintCompletionContributor() {
    // Registered for every element in a template file; addCompletions returns early itself when
    // the caret is not in a hint comment.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inFile(StandardPatterns.instanceOf(GoTemplateFile.class)),
           new CompletionProvider<CompletionParameters>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           @NotNull ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement position = parameters.getPosition();
               // Null when the caret is outside a hint comment, so ordinary template completion
               // adds nothing from here.
               String importPath = getImportPath(position, parameters.getOffset());
               if (importPath == null) return;

               boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(parameters.getOriginalFile());
               Project project = position.getProject();
               // Walks every type-name key in the index and then every spec for it, limited to
               // project content by the scope below.
               Collection<String> types = StubIndex.getInstance().getAllKeys(GoTypesIndex.KEY, project);
               GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
               result = adjustMatcher(parameters, result, position);
               for (String type : types) {
                 Collection<GoTypeSpec> specs = GoTypesIndex.find(type, project, scope, null);
                 for (GoTypeSpec spec : specs) {
                   String path = spec.getContainingFile().getImportPath(vendoringEnabled);
                   // Keeps types whose package path begins with the typed path, so x.y/ offers
                   // types from x.y/z and deeper packages; an empty typed path admits every
                   // package that has a path.
                   if (path != null && path.startsWith(importPath)) {
                     String packageName = GoPsiImplUtil.sanitizePackageName(path);
                     // The primary lookup string is packageName.Type, or the bare type when the
                     // derived package name is empty; path.Type is added as a second lookup string
                     // so the widened prefix from adjustMatcher can match it.
                     String lookupString = StringUtil.isEmpty(packageName) ? type : packageName + "." + type;
                     GoImport goImport = new GoImport(path);
                     GoLookupElementOptions options = new GoLookupElementOptions()
                       .setLookupString(lookupString)
                       .setOtherLookupStrings(Collections.singleton(path + "." + type))
                       .setInsertHandler(HANDLER)
                       .setImport(goImport);
                     result.addElement(GoCompletionUtil.createTypeLookupElement(spec, options));
                   }
                 }
               }
             }
           });
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    super.beforeCompletion(context);
    PsiElement at = context.getFile().findElementAt(context.getStartOffset());
    // getValueTextRange is relative to the comment, so the comment's start offset is added to get
    // a document offset.
    if (GO_TEMPLATE_COMMENT.accepts(at)) {
      assert at != null;
      // Replace up to the end of the comment's value, leaving the closing delimiter intact
      context.setReplacementOffset(at.getTextRange().getStartOffset() + ElementManipulators.getValueTextRange(at).getEndOffset());
    }
  }

  @NotNull
  private static CompletionResultSet adjustMatcher(@NotNull CompletionParameters parameters,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PsiElement element) {
    String text = element.getText();
    int hintIndex = text.indexOf(GoTemplateUtil.TYPE_HINT_PREFIX);
    // Without the gotype: prefix in the element text, the default matcher is kept.
    if (hintIndex == -1) return result;
    int hintEnd = hintIndex + GoTemplateUtil.TYPE_HINT_PREFIX.length();
    int startOffset = element.getTextRange().getStartOffset() + hintEnd +
                      StringUtil.findFirst(text.subSequence(hintEnd, text.length()), c -> !Character.isWhitespace(c));
    String newPrefix = parameters.getEditor().getDocument().getText(TextRange.create(startOffset, parameters.getOffset()));
    CompletionResultSet set = result.withPrefixMatcher(GoCompletionUtil.createPrefixMatcher(newPrefix));
    return set;
  }

  @Nullable
  private static String getImportPath(@NotNull PsiElement position, int offset) {
    if (!GO_TEMPLATE_COMMENT.accepts(position)) return null;
    String text = position.getText();
    text = text.substring(0, offset - position.getTextOffset());
    text = GoTemplateUtil.trimTypeHintCommentPrefix(text);
    GoTemplateDotTypeHint hint = GoTemplateUtil.parseTypeHint(text);
    return hint != null ? hint.getImportPath() : null;
  }
}
