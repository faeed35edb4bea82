/*
 * Implements the `localName(importPath, name)` live-template macro, which produces the text a Go
 * file should use to refer to `name` from the package at `importPath`. If the package is already
 * imported, or is the file's own import path, the result is a plain text result: the name,
 * prefixed by the import's first qualifier when it has one. Otherwise the macro returns a deferred
 * `AddImportResult`. That result picks a qualifier that does not clash with the file's existing
 * imports and adds the import when the template recalculates. It also registers a listener that
 * runs the import optimizer just before the template finishes, and a flag in the template state's
 * properties keeps this to one listener per template session.
 */
package com.selradex.editor.template;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.RecalculatableResult;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLocalNameMacro extends MacroBase {
  /**
   * Key in the template state's property map recording that the optimize-imports listener is
   * already attached.
   */
  private static final String LISTENER_ADDED = "GoLocalNameMacroOptimizeImportsListenerAdded";

  public GoLocalNameMacro() {
    super("localName", "localName(importPath, name)");
  }

  @Nullable
  @Override
  protected Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    PsiElement e = context.getPsiElementAtStartOffset();
    if (e == null) return null;

    GoFile file = ObjectUtils.tryCast(e.getContainingFile(), GoFile.class);
    if (file == null) return null;

    String importPath = getImportPath(params, context);
    String name = getName(params, context);
    // A missing argument, or one that evaluates to empty text, gives no result at all.
    if (StringUtil.isEmpty(importPath) || StringUtil.isEmpty(name)) return null;

    String importPathInCurrentFile = file.getImportPath(GoVendoringUtil.isVendoringEnabled(file));
    Map<String, GoImportSpec> imports = file.getImportedPackagesMap();
    GoImportSpec currentSpec = imports.get(importPath);
    // Only a package that is neither imported nor the current file's own import path needs the
    // deferred add-import path.
    if (currentSpec == null && !importPath.equals(importPathInCurrentFile)) {
      registerOptimizeImportsListener(context, file);
      return new AddImportResult(file, importPath, name);
    }
    else {
      // With qualifier `fmt` and name `Println` this yields `fmt.Println`, and an empty qualifier
      // yields just `Println`.
      String qualifier = ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(currentSpec));
      return new TextResult(StringUtil.isEmpty(qualifier) ? name : qualifier + "." + name);
    }
  }

  private static void registerOptimizeImportsListener(ExpressionContext context, @NotNull PsiFile file) {
    Editor editor = context.getEditor();
    TemplateState state = editor != null ? TemplateManagerImpl.getTemplateState(editor) : null;
    if (state == null) {
      return;
    }

    // `putIfAbsent` returns the earlier value, so for a second `localName` in the same template it
    // sees TRUE and adds no duplicate listener.
    if (state.getProperties().putIfAbsent(LISTENER_ADDED, true) == Boolean.TRUE) {
      return;
    }

    state.addTemplateStateListener(new TemplateEditingAdapter() {
      @Override
      public void beforeTemplateFinished(@NotNull TemplateState state, Template template) {
        // Runs the optimizer's returned runnable inside a write action, kept undo-transparent so
        // it forms no separate undo step.
        CommandProcessor.getInstance().runUndoTransparentAction(() ->
            ApplicationManager.getApplication().runWriteAction(new GoImportOptimizer().processFile(file)));
      }
    });
  }

  @NotNull
  private static String getPackageName(@NotNull String importPath, @NotNull Project project, @NotNull PsiElement e) {
    ResolveState context = GoPsiImplUtil.createContextOnElement(e);
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(importPath, project, GoUtil.module(e), context);
    // Takes the first qualifier usable for the packages found under this import path, and throws
    // if there is none.
    return Objects.requireNonNull(ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(packages, importPath)));
  }

  @Nullable
  private static String getImportPath(Expression @NotNull [] params, @NotNull ExpressionContext context) {
    return getResult(context, getNth(params, 0));
  }

  @Nullable
  private static String getName(Expression @NotNull [] params, @NotNull ExpressionContext context) {
    return getResult(context, getNth(params, 1));
  }

  @Nullable
  private static String getResult(@NotNull ExpressionContext context, @Nullable Expression expression) {
    if (expression == null) return null;
    return getTextResult(new Expression[] {expression}, context);
  }

  @Nullable
  private static <T> T getNth(@NotNull T[] params, int i) {
    // An out-of-range index gives null, so a call with fewer than two arguments ends with a null
    // result.
    return i >= 0 && i < params.length ? params[i] : null;
  }

  /**
   * Computes its text lazily: after computation, `myImportAlias` is null when the import already
   * exists, `""` when the package name can be used unaliased, and otherwise the alias needed.
   */
  private static final class AddImportResult implements RecalculatableResult {
    @NotNull private final GoFile myFile;
    @NotNull private final String myImportPath;
    @NotNull private final String myName;
    private String myText;
    private String myImportAlias;

    private AddImportResult(@NotNull GoFile file, @NotNull String importPath, @NotNull String name) {
      myFile = file;
      myImportPath = importPath;
      myName = name;
    }

    @Override
    public boolean equalsToText(String text, PsiElement context) {
      // Compares against the computed text, which forces the computation if it has not happened
      // yet.
      return text.equals(toString());
    }

    @Override
    public String toString() {
      computeIfNeeded();
      return myText;
    }

    @Override
    public void handleRecalc(PsiFile file, Document document, int segmentStart, int segmentEnd) {
      computeIfNeeded();

      GoFile psiFile = ObjectUtils.tryCast(file, GoFile.class);
      Map<String, GoImportSpec> imports = psiFile != null ? psiFile.getImportedPackagesMap() : Collections.emptyMap();
      // Adds the import only if it is still missing and an alias was computed; `nullize` turns
      // `""` into null, so no alias is written, and the document is then resynced with the changed
      // PSI.
      if (psiFile != null && !imports.containsKey(myImportPath) && myImportAlias != null) {
        new GoImportOptimizer().processFile(psiFile).run();
        psiFile.addImport(myImportPath, StringUtil.nullize(myImportAlias));
        PsiDocumentManager.getInstance(psiFile.getProject()).doPostponedOperationsAndUnblockDocument(document);
      }
    }

    private void computeIfNeeded() {
      // The text is computed once and reused, even if the file's imports change afterwards.
      if (myText == null) {
        GoImportSpec importSpec = myFile.getImportedPackagesMap().get(myImportPath);
        if (importSpec != null) {
          String qualifier = ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(importSpec));
          myText = StringUtil.isEmpty(qualifier) ? myName : qualifier + "." + myName;
          myImportAlias = null;
        }
        else {
          String packageName = GoLocalNameMacro.getPackageName(myImportPath, myFile.getProject(), myFile);
          // If `http` is not already a key in the import map it is kept and the alias is `""`;
          // otherwise a different generated name becomes both the qualifier and the alias.
          String nonConflictName = UniqueNameGenerator.generateUniqueName(packageName, myFile.getImportMap().keySet());
          myText = nonConflictName + "." + myName;
          myImportAlias = nonConflictName.equals(packageName) ? "" : nonConflictName;
        }
      }
    }

    /**
     * Nothing to do on focus; the import is only added on recalculation.
     */
    @Override
    public void handleFocused(PsiFile file, Document document, int segmentStart, int segmentEnd) {
    }
  }
}
