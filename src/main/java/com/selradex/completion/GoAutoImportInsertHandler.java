package com.selradex.completion;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inserts a completed name and imports the package it comes from when the item carries an import
 * ({@link GoCompletionUtil#GO_IMPORT_KEY}) that the file lacks. For a function or method it also
 * adds the call parentheses, with the caret between them when parameters are expected.
 */
public class GoAutoImportInsertHandler<T extends PsiElement> implements InsertHandler<LookupElement> {
  private final boolean myAddParentheses;

  public GoAutoImportInsertHandler(boolean addParentheses) {
    myAddParentheses = addParentheses;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    PsiElement element = item.getPsiElement();
    if (myAddParentheses && element instanceof GoSignatureOwner) {
      insertParentheses(context, (GoSignatureOwner)element);
    }
    GoImport goImport = item.getUserData(GoCompletionUtil.GO_IMPORT_KEY);
    if (goImport != null && context.getFile() instanceof GoFile) {
      addImportIfMissing(context, (GoFile)context.getFile(), goImport);
    }
  }

  private static void insertParentheses(@NotNull InsertionContext context, @NotNull GoSignatureOwner owner) {
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    if (tail < text.length() && text.charAt(tail) == '(') return;
    context.getDocument().insertString(tail, "()");
    GoSignature signature = owner.getSignature();
    boolean hasParameters = signature != null && !signature.getParameters().getParameterDeclarationList().isEmpty();
    context.getEditor().getCaretModel().moveToOffset(tail + (hasParameters ? 1 : 2));
  }

  private static void addImportIfMissing(@NotNull InsertionContext context, @NotNull GoFile file, @NotNull GoImport goImport) {
    for (GoImportSpec spec : file.getImports()) {
      if (goImport.getImportPath().equals(spec.getPath()) && Objects.equals(goImport.getAlias(), spec.getAlias())) return;
    }
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    GoFile committed = getCommittedFile(context);
    if (committed != null) committed.addImport(goImport.getImportPath(), goImport.getAlias());
  }

  @Nullable
  private static GoFile getCommittedFile(@NotNull InsertionContext context) {
    PsiElement file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(context.getDocument());
    return file instanceof GoFile ? (GoFile)file : null;
  }

  public static final class Lazy {
    /** Imports the item's package if needed and adds call parentheses to functions and methods. */
    public static final InsertHandler<LookupElement> VARIABLE_OR_FUNCTION_INSERT_HANDLER = new GoAutoImportInsertHandler<>(true);
    /** Only imports the item's package if needed. */
    public static final InsertHandler<LookupElement> TYPE_INSERT_HANDLER = new GoAutoImportInsertHandler<>(false);

    private Lazy() {
    }
  }
}
