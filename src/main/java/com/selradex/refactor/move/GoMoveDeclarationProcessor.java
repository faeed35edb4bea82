package com.selradex.refactor.move;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoRefactoringProcessorBase;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.usageView.BaseUsageViewDescriptor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.psi.impl.GoPsiUtil.isTopLevelDeclaration;
import static com.selradex.util.GoUtil.isDirectlyAccessible;

/**
 * Applies Move Declarations: changes the visibility of the affected declarations, moves the chosen
 * declarations into the target file (with what their code names from where they were) and points the references from
 * outside at their new package.
 */
public class GoMoveDeclarationProcessor extends GoRefactoringProcessorBase<GoMoveDeclarationInfoModel> {
  private static final Logger LOG = Logger.getInstance(GoMoveDeclarationProcessor.class);

  public GoMoveDeclarationProcessor(@NotNull Project project, @NotNull GoMoveDeclarationInfoModel model, boolean openInEditor) {
    super(project, model, openInEditor);
  }

  @Override
  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new BaseUsageViewDescriptor(myModel.getDeclarationsToRefactor());
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return myModel.findUsages();
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    GoFile targetFile = prepareFile();
    if (targetFile == null) return;

    changeDeclarationsVisibility(usages);
    String packageName = myModel.getPackageName();
    String importPath = StringUtil.notNullize(targetFile.getImportPath(GoVendoringUtil.isVendoringEnabled(targetFile)));

    Set<GoFile> filesToOptimizeImports = new HashSet<>();
    filesToOptimizeImports.add(targetFile);
    List<PsiElement> added = new ArrayList<>();
    for (GoCompositeElement declaration : myModel.getDeclarationsToMoveRefined()) {
      PsiFile sourceFile = declaration.getContainingFile();
      if (sourceFile instanceof GoFile) filesToOptimizeImports.add((GoFile)sourceFile);
      // The declaration is written anew in the target file as a top-level declaration of its own, with the comments
      // above it, after one blank line.
      List<PsiComment> comments = GoDocumentationProvider.getUpperComments(declaration);
      String commentText = comments.isEmpty() ? "" : StringUtil.join(comments, PsiElement::getText, "\n") + "\n";
      GoFile holder = GoElementFactory.createFileFromText(myProject, "package " + packageName + "\n\n" + commentText +
                                                                     toTopLevelText(declaration, newTexts(declaration, targetFile)));
      GoTopLevelDeclaration moved = PsiTreeUtil.getChildOfType(holder, GoTopLevelDeclaration.class);
      if (moved != null) {
        PsiElement last = targetFile.getLastChild();
        PsiElement blankLine = last instanceof PsiWhiteSpace ? last.replace(GoElementFactory.createNewLine(myProject, 2))
                                                             : targetFile.add(GoElementFactory.createNewLine(myProject, 2));
        List<PsiComment> movedComments = GoDocumentationProvider.getUpperComments(moved);
        targetFile.addRangeAfter(movedComments.isEmpty() ? moved : movedComments.get(0), moved, blankLine);
        added.add(targetFile.getLastChild());
        targetFile.add(GoElementFactory.createNewLine(myProject));
      }
      delete(declaration, comments);
    }

    // References from outside the moved code now name the declarations in the target package.
    for (UsageInfo usage : usages) {
      if (!(usage instanceof GoMoveUsageInfo)) continue;
      PsiElement element = usage.getElement();
      if (element == null || !element.isValid()) continue;
      GoFile file = updateExpression(element, packageName, importPath);
      if (file != null) filesToOptimizeImports.add(file);
    }
    GoRefactoringUtil.optimizeImports(filesToOptimizeImports);

    if (myOpenInEditor && !added.isEmpty()) {
      PsiElement first = added.get(0);
      // Opening the editor is deferred until the current refactoring command has finished.
      ApplicationManager.getApplication().invokeLater(() -> {
        if (first.isValid()) EditorHelper.openInEditor(first);
      });
    }
  }

  /**
   * New texts for the references of the declaration's code (a definition's is its spec's) that the target file would
   * not resolve: a package qualifier becomes the qualifier of that package's import in the target file, added when
   * missing; a declaration that stays in the package is named as the target file names it.
   */
  private @NotNull Map<PsiElement, String> newTexts(@NotNull GoCompositeElement declaration, @NotNull GoFile targetFile) {
    GoFile file = (GoFile)declaration.getContainingFile();
    PsiElement code = declaration instanceof GoVarOrConstDefinition ? declaration.getParent() : declaration;
    Map<PsiElement, String> texts = new HashMap<>();
    for (GoReferenceExpressionBase reference : PsiTreeUtil.findChildrenOfType(code, GoReferenceExpressionBase.class)) {
      PsiElement target = reference.resolve();
      if (target instanceof GoImportSpec) {
        texts.put(reference, GoRefactoringUtil.importPackageIfNeeded(targetFile, ((GoImportSpec)target).getPath()));
      }
      else if (reference.getQualifier() == null && isTopLevelDeclaration(target) && isDirectlyAccessible(target.getContainingFile(), file) &&
               !GoPsiImplUtil.isBuiltinFile(target.getContainingFile()) &&
               !ContainerUtil.exists(myModel.getDeclarationsToMoveRefined(), moved -> PsiTreeUtil.isAncestor(moved, target, false))) {
        texts.put(reference, qualifiedName(targetFile, reference.getIdentifier().getText(), StringUtil.notNullize(file.getPackageName()),
                                           StringUtil.notNullize(file.getImportPath(GoVendoringUtil.isVendoringEnabled(file)))));
      }
    }
    return texts;
  }

  /** The element's text with the references in it written as given. */
  private static @NotNull String textOf(@NotNull PsiElement element, @NotNull Map<PsiElement, String> texts) {
    if (texts.containsKey(element) || element.getFirstChild() == null) return texts.getOrDefault(element, element.getText());
    StringBuilder text = new StringBuilder();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) text.append(textOf(child, texts));
    return text.toString();
  }

  /** The text of the declaration as a top-level declaration: a spec or a definition gets its keyword. */
  private static @NotNull String toTopLevelText(@NotNull GoCompositeElement declaration, @NotNull Map<PsiElement, String> texts) {
    String text = textOf(declaration, texts);
    if (declaration instanceof GoTopLevelDeclaration) return text;
    if (declaration instanceof GoTypeSpec) return "type " + text;
    if (declaration instanceof GoVarSpec) return "var " + text;
    if (declaration instanceof GoConstSpec) return "const " + text;
    if (declaration instanceof GoVarOrConstDefinition) {
      GoVarOrConstSpec<?> spec = (GoVarOrConstSpec<?>)declaration.getParent();
      StringBuilder builder = new StringBuilder(declaration instanceof GoConstDefinition ? "const " : "var ");
      builder.append(declaration.getText());
      GoType type = spec.getType();
      if (type != null) builder.append(' ').append(textOf(type, texts));
      // A definition takes the value at its own place in the spec.
      int index = spec.getDefinitionList().indexOf(declaration);
      List<GoExpression> values = spec.getExpressionList();
      if (index >= 0 && index < values.size()) builder.append(" = ").append(textOf(values.get(index), texts));
      return builder.toString();
    }
    return text;
  }

  /** Deletes the declaration with the comments above it and the line break before them. */
  private static void delete(@NotNull GoCompositeElement declaration, @NotNull List<PsiComment> comments) {
    if (declaration instanceof GoVarOrConstDefinition && declaration.getParent() instanceof GoVarOrConstSpec) {
      GoVarOrConstSpec<?> spec = (GoVarOrConstSpec<?>)declaration.getParent();
      if (spec.getDefinitionList().size() > 1) {
        spec.deleteDefinition((GoVarOrConstDefinition)declaration);
        return;
      }
    }
    if (!comments.isEmpty()) declaration.getParent().deleteChildRange(comments.get(0), declaration.getPrevSibling());
    GoPsiImplUtil.deleteWithLineBreakBefore(declaration);
  }

  /**
   * Makes the reference expression name its declaration in the package with the given name and
   * import path: without a qualifier inside that package, else with the qualifier of that package's
   * import (added when missing). Returns the file of the reference, or null if it is not a Go
   * reference.
   */
  static @Nullable GoFile updateExpression(@Nullable PsiElement element, @NotNull String newPackageName, @NotNull String newImportPath) {
    if (!(element instanceof GoReferenceExpressionBase) || !(element.getContainingFile() instanceof GoFile)) return null;
    GoFile file = (GoFile)element.getContainingFile();
    String text = qualifiedName(file, ((GoReferenceExpressionBase)element).getIdentifier().getText(), newPackageName, newImportPath);
    if (text.equals(element.getText())) return file;
    PsiElement replacement = element instanceof GoTypeReferenceExpression
                             ? GoElementFactory.createTypeReferenceExpression(file.getProject(), text)
                             : GoElementFactory.createReferenceExpression(file.getProject(), text);
    if (element instanceof GoReferenceExpression || element instanceof GoTypeReferenceExpression) {
      element.replace(replacement);
    }
    return file;
  }

  /**
   * The name as the file names it in the package with the given name and import path: bare inside that package, else
   * with the qualifier of that package's import (added when missing).
   */
  private static @NotNull String qualifiedName(@NotNull GoFile file, @NotNull String name, @NotNull String packageName, @NotNull String importPath) {
    String filePath = file.getImportPath(GoVendoringUtil.isVendoringEnabled(file));
    boolean samePackage = importPath.equals(filePath) && packageName.equals(file.getCanonicalPackageName());
    String qualifier = samePackage ? "" : GoRefactoringUtil.importPackageIfNeeded(file, importPath);
    return qualifier.isEmpty() ? name : qualifier + "." + name;
  }

  @Override
  @NotNull
  protected String getCommandName() {
    return RefactoringBundle.message("move.title");
  }

  @Override
  @NotNull
  protected Logger getLog() {
    return LOG;
  }
}
