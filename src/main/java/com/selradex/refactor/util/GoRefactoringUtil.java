/*
 * Static helpers shared by the Go refactorings, built on the IntelliJ PSI and refactoring APIs.
 * They find equal copies of an expression inside a function body and pick the statement to insert
 * a new declaration before (getLocalOccurrences, then findLocalAnchor). They render types as
 * source text together with the imports that text needs (generateTypeTexts feeds
 * getTypeTextWithImports, and getTypeTextMakingImports writes those imports). Other helpers add
 * imports under unique qualifiers, start rename, build HTML conflict messages (getDescription uses
 * findDeclarationForElement, collectNamedElements and htmlEmphasize), and optimize imports. Apart
 * from the logger, the class keeps no state between calls.
 */
package com.selradex.refactor.util;

import com.selradex.GoLanguage;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.presentation.GoContextAwarePresentationFunction;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.ide.DataManager;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.rename.RenameHandlerRegistry;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.indexing.IndexingBundle;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoRefactoringUtil {
  /**
   * Used only by createFile, to report a template that fails to produce a file.
   */
  private static final Logger LOG = Logger.getInstance(GoRefactoringUtil.class);

  /**
   * Not instantiable; every member is static.
   */
  private GoRefactoringUtil() {}

  /**
   * Pairs a rendered type with the imports the current file needs before that text resolves.
   */
  public static class TypeTextWithImports {
    /**
     * The empty interface with no imports, the same text generateTypeTexts writes for a null type.
     */
    public static final TypeTextWithImports INTERFACE = new TypeTextWithImports("interface{}", ContainerUtil.emptyList());

    public final @NotNull @NlsSafe String typeText;
    public final @NotNull Collection<@NotNull GoImport> imports;

    TypeTextWithImports(@NotNull @NlsSafe String typeText, @NotNull Collection<@NotNull GoImport> imports) {
      this.typeText = typeText;
      // Holders get a read-only view; the collection passed in is wrapped, not copied.
      this.imports = Collections.unmodifiableCollection(imports);
    }
  }

  /**
   * Searches the outermost GoBlock around the element, so the whole function body. Outside any
   * block the context is null and the result is empty.
   */
  public static @NotNull List<@NotNull PsiElement> getLocalOccurrences(@NotNull PsiElement element) {
    return getOccurrences(element, PsiTreeUtil.getTopmostParentOfType(element, GoBlock.class));
  }

  /**
   * Walks the context's descendants depth-first and collects every subtree equivalent to the
   * pattern, in document order. Returns empty for a null context.
   */
  public static @NotNull List<@NotNull PsiElement> getOccurrences(@NotNull PsiElement pattern, @Nullable PsiElement context) {
    if (context == null) return Collections.emptyList();
    List<PsiElement> occurrences = new ArrayList<>();
    PsiRecursiveElementVisitor visitor = new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // A match is recorded and not descended into, so a match nested inside another match is
        // never reported.
        if (PsiEquivalenceUtil.areElementsEquivalent(element, pattern)) {
          occurrences.add(element);
        }
        else {
          super.visitElement(element);
        }
      }
    };
    // acceptChildren skips the context itself, so the context is never reported as its own
    // occurrence.
    context.acceptChildren(visitor);
    return occurrences;
  }

  /**
   * Takes the nearest GoStatementsHolder at or above the common parent of all occurrences. The
   * anchor is the statement directly in that holder which contains the first occurrence, so a new
   * declaration placed before it precedes every use.
   */
  public static @Nullable PsiElement findLocalAnchor(@NotNull List<@NotNull PsiElement> occurrences) {
    return findAnchor(occurrences, PsiTreeUtil.getNonStrictParentOfType(PsiTreeUtil.findCommonParent(occurrences), GoStatementsHolder.class));
  }

  private static @Nullable PsiElement findAnchor(@NotNull List<@NotNull PsiElement> occurrences, @Nullable PsiElement context) {
    PsiElement first = ContainerUtil.getFirstItem(occurrences);
    GoStatement statement = PsiTreeUtil.getNonStrictParentOfType(first, GoStatement.class);
    // isAncestor is strict and false for a null context. When the first statement is not strictly
    // inside the context, the climb is skipped and that statement is returned unchanged.
    if (statement != null && PsiTreeUtil.isAncestor(context, statement, true)) {
      // Climbs enclosing statements until one sits directly in the context. If the climb runs out,
      // statement becomes null and the fallback below applies.
      while (statement != null && statement.getParent() != context) {
        statement = PsiTreeUtil.getParentOfType(statement, GoStatement.class);
      }
    }
    // Occurrences outside any statement, or where the climb found nothing, anchor on their
    // top-level declaration instead.
    return statement != null ? statement : GoPsiImplUtil.getTopLevelDeclaration(first);
  }

  /**
   * Wraps the single type in a list. get(0) is valid because generateTypeTexts adds exactly one
   * text per input type, null included.
   */
  public static @NotNull TypeTextWithImports getTypeTextWithImports(@NotNull GoFile file, @Nullable GoType type, boolean multiline) {
    List<String> typeTexts = new ArrayList<>();
    List<GoImport> allImports = new ArrayList<>();
    generateTypeTexts(file, multiline, Collections.singletonList(type), typeTexts, allImports);
    return new TypeTextWithImports(typeTexts.get(0), allImports);
  }

  /**
   * Appends one text per type, in input order, to typeTexts, and the needed imports to imports.
   * The caller's lists are never cleared. One presentation function serves every type, so the
   * imports from all of them are gathered in one place.
   */
  public static void generateTypeTexts(@NotNull GoFile file, boolean multiline,
                                          @NotNull List<@Nullable GoType> types, @NotNull List<@NotNull String> typeTexts,
                                          @NotNull List<@NotNull GoImport> imports) {
    GoContextAwarePresentationFunction presentationFunction = new GoContextAwarePresentationFunction(file);
    for (GoType type : types) {
      // A null type renders as "interface{}" and contributes no import.
      typeTexts.add(type == null ? "interface{}" :
                    GoPsiPresentationBuilder.create()
                      .withPresentationFunction(presentationFunction)
                      .withMultiline(multiline)
                      .build(type));
    }
    // The imports are read from a map's values once every type is rendered, so an entry the map
    // holds once yields one import however many types use it.
    imports.addAll(presentationFunction.getPathsToImport().values());
  }

  /**
   * Single-line rendering.
   */
  public static @NotNull TypeTextWithImports getTypeTextWithImports(@NotNull GoFile file, @Nullable GoType type) {
    return getTypeTextWithImports(file, type, false);
  }

  /**
   * Parenthesized expressions are left out by default.
   */
  public static @NotNull List<@NotNull GoExpression> collectExtractableExpressions(@Nullable PsiElement element) {
    return collectExtractableExpressions(element, false);
  }

  /**
   * Walks upward from the element, keeping expressions innermost first and stopping at the
   * enclosing top-level declaration. For a caret on b in a statement containing a + b, the result
   * is b, then a + b. Returns empty for a null element or one not inside a statement, such as a
   * package-level initializer.
   */
  public static @NotNull List<@NotNull GoExpression> collectExtractableExpressions(@Nullable PsiElement element,
                                                                                      boolean includeParenExpressions) {
    if (element == null || PsiTreeUtil.getParentOfType(element, GoStatement.class) == null) return Collections.emptyList();
    return SyntaxTraverser.psiApi().parents(element)
        .takeWhile(Conditions.notInstanceOf(GoTopLevelDeclaration.class))
        .filter(GoExpression.class)
        .filter(includeParenExpressions ?  Conditions.alwaysTrue() : Conditions.notInstanceOf(GoParenthesesExpr.class))
        .toList();
  }

  public static @Nullable GoExpression findExpressionInSelection(@NotNull PsiFile file, int selectionStart, int selectionEnd) {
    // Finds a Go expression spanning the selected range. It is returned only if
    // GoPsiUtil.isExpression also accepts it, otherwise null.
    GoExpression expression = CodeInsightUtilCore.findElementInRange(file, selectionStart, selectionEnd, GoExpression.class, GoLanguage.INSTANCE);
    return GoPsiUtil.isExpression(expression) ? expression : null;
  }

  public static @Nullable GoExpression findExpressionAtOffset(@NotNull PsiFile file, int offset) {
    // Candidate from the character at the caret.
    GoExpression expr = PsiTreeUtil.findFirstParent(file.findElementAt(offset), GoPsiUtil::isExpression);
    // for case like new (X<caret>)-es
    GoExpression preExpr = PsiTreeUtil.findFirstParent(file.findElementAt(offset - 1), GoPsiUtil::isExpression);
    // The candidate to the left of the caret wins when there is none at the caret, or when it lies
    // inside or equals the caret's candidate. In new (X|), the element at the caret is the closing
    // parenthesis, whose expression contains X, so X is returned.
    return expr == null || preExpr != null && PsiTreeUtil.isAncestor(expr, preExpr, false) ? preExpr : expr;
  }
  
  /**
   * Returns at once; renaming happens later. The data context is fetched asynchronously from the
   * focused component, then the rename runs on the event thread. A rename handler registered for
   * that context is preferred, and otherwise the platform's generic rename handler is used.
   */
  public static void runRenameRefactoring(@NotNull Project project, @NotNull PsiElement startElement) {
    // Captured before the async call so the later invokeLater runs under the caller's modality,
    // not whatever is current when the context arrives.
    ModalityState modalityState = ModalityState.defaultModalityState();
    DataManager.getInstance().getDataContextFromFocusAsync()
      .onSuccess(dataContext -> ApplicationManager.getApplication().invokeLater(() -> {
        RenameHandler renameHandler = RenameHandlerRegistry.getInstance().getRenameHandler(dataContext);
        if (renameHandler != null) {
          renameHandler.invoke(project, new PsiElement[]{startElement}, dataContext);
        }
        else {
          RefactoringActionHandler renameRefactoringHandler = RefactoringActionHandlerFactory.getInstance().createRenameHandler();
          renameRefactoringHandler.invoke(project, new PsiElement[]{startElement}, dataContext);
        }
      }, modalityState));
  }

  public static @NotNull String importPackageIfNeeded(@NotNull GoFile file, @NotNull String path) {
    // Names already visible in the file are the ones a new qualifier must avoid.
    return importPackageIfNeeded(file, path, GoNameSuggestionProvider.getNamesInContext(file));
  }

  /**
   * Returns the qualifier the file should use for the path, adding an import if needed. An empty
   * path returns "" with no change. A path that is already imported reuses that import's first
   * qualifier, and the path itself when no qualifier comes back.
   */
  static @NotNull String importPackageIfNeeded(@NotNull GoFile file,
                                                  @NotNull String path,
                                                  Collection<String> existingNames) {
    if (StringUtil.isEmpty(path)) return "";

    GoImportSpec alreadyImportedPackage = file.getImportedPackagesMap().get(path);
    if (alreadyImportedPackage != null) {
      Collection<String> qualifiersToUseInFile = GoPsiImplUtil.getImportQualifiersToUseInFile(alreadyImportedPackage);
      return ContainerUtil.getFirstItem(qualifiersToUseInFile, path);
    }

    String aliasToUseInFile = getQualifierToUseInFile(file, path);
    // With no usable default qualifier nothing is imported and "" is returned.
    if (StringUtil.isEmpty(aliasToUseInFile)) {
      return "";
    }

    // If the default qualifier, say log, already names something in existingNames, a numbered
    // variant of it is generated instead.
    String localName = UniqueNameGenerator.generateUniqueName(aliasToUseInFile, existingNames);
    // An alias is written only when it differs from the default qualifier; null gives a plain
    // import.
    file.addImport(path, !aliasToUseInFile.equals(localName) ? localName : null);
    return localName;
  }

  public static @Nullable String getQualifierToUseInFile(@NotNull GoFile file, @NotNull String path) {
    // Builds a detached import spec for the path, with no alias, only to ask which qualifiers it
    // would have in this file. The spec is never added to the file. Returns the first qualifier,
    // or null if there is none.
    Collection<String> alreadyImportedQualifiers = GoPsiImplUtil
      .getImportQualifiersToUseInFile(GoElementFactory.createImportSpec(file, path, null), file);
    return ContainerUtil.getFirstItem(alreadyImportedQualifiers);
  }

  /**
   * Returns the rendered type after adding its imports to the file, or null when there is no file,
   * the text is empty, or the text is "interface{}" and interface types are not allowed.
   */
  public static @Nullable @NlsSafe String getTypeTextMakingImports(@NotNull GoType type, @Nullable GoFile currentFile,
                                                                                boolean allowInterfaceType, boolean multiline) {
    if (currentFile == null) return null;
    TypeTextWithImports textWithImports = getTypeTextWithImports(currentFile, type, multiline);
    if (!StringUtil.isEmpty(textWithImports.typeText) && (allowInterfaceType || !"interface{}".equals(textWithImports.typeText))) {
      // All needed imports are added in one undoable write command, before the text is returned,
      // so the qualifiers in the text resolve once it is inserted.
      WriteCommandAction.runWriteCommandAction(currentFile.getProject(), GoBundle.message("go.add.import.command.name"),
                                               null, () -> textWithImports.imports.forEach(i -> currentFile.addImport(i.getImportPath(), i.getAlias())), currentFile);
      return textWithImports.typeText;
    }
    return null;
  }

  /**
   * True when any reference-expression usage is written rather than only read, as in x = 1 or x++.
   * A null range checks every usage; otherwise a usage counts only if its whole range lies inside.
   * Usages that are not reference expressions are ignored.
   */
  public static boolean hasAssignToVarInRange(@NotNull List<@NotNull PsiElement> usages, @Nullable TextRange range) {
    return usages.stream().filter(GoReferenceExpression.class::isInstance)
      .filter(usage -> range == null || range.contains(usage.getTextRange()))
      .anyMatch(usage -> ((GoReferenceExpression)usage).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read);
  }

  public static void renameInPsiTree(@NotNull GoNamedElement namedElement, @NotNull String newName) {
    // Every reference in the element's use scope is rewritten first, while the declaration still
    // has its old name; the declaration is renamed last.
    GoReferencesSearch.search(namedElement, namedElement.getUseScope())
      .forEach(reference -> {
        reference.handleElementRename(newName);
      });
    namedElement.setName(newName);
  }

  /**
   * Highlights each element's range with search-result colors. Does nothing when the project or
   * editor is null.
   */
  public static void highlightSearchResults(@Nullable Project project, @Nullable Editor editor,
                                               @NotNull List<@NotNull PsiElement> elements) {
    if (project == null || editor == null) {
      return;
    }
    HighlightManager highlightManager = HighlightManager.getInstance(project);
    for (PsiElement element : elements) {
      TextRange textRange = element.getTextRange();
      highlightManager.addRangeHighlight(editor, textRange.getStartOffset(), textRange.getEndOffset(),
                                         EditorColors.SEARCH_RESULT_ATTRIBUTES, false, true, null);
    }
  }

  /**
   * Restores the vertical scroll position the editor had before the action, so edits made by the
   * action do not move the view. An exception from the action propagates and the offset is not
   * restored. With no editor the action simply runs.
   */
  public static void withVerticalScrollingSaved(@Nullable Editor editor, @NotNull Runnable action) {
    if (editor == null) {
      action.run();
      return;
    }
    int offset = editor.getScrollingModel().getVerticalScrollOffset();
    action.run();
    editor.getScrollingModel().scrollVertically(offset);
  }

  /**
   * Opens and focuses a text editor for the file. Returns null when the file has no virtual file
   * or no text editor can be opened.
   */
  public static @Nullable Editor openEditorForRefactoring(@NotNull PsiFile targetFile) {
    Project project = targetFile.getProject();
    VirtualFile virtualFile = targetFile.getVirtualFile();
    if (virtualFile == null) return null;
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, virtualFile), true);
    if (editor == null) return null;
    // Committing makes the PSI match the document text before refactoring edits start.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    return editor;
  }

  /**
   * All references from {@code element} and its descendants that resolve to named elements other than imports
   */
  public static @NotNull Collection<GoReferenceExpressionBase> collectReferencesToNamedElements(@NotNull PsiElement element) {
    List<GoReferenceExpressionBase> references = new SmartList<>();
    // Every composite element is visited, and each reference found is resolved once.
    element.accept(new GoRecursiveVisitor() {
      @Override
      public void visitCompositeElement(@NotNull GoCompositeElement element) {
        if (element instanceof GoReferenceExpressionBase) {
          GoReferenceExpressionBase reference = (GoReferenceExpressionBase)element;
          PsiElement resolve = reference.resolve();
          if (resolve instanceof GoNamedElement && !(resolve instanceof GoImportSpec)) {
            references.add(reference);
          }
        }
        // Descent continues below a reference that was kept, so nested references such as a
        // qualifier are checked too. A package qualifier that resolves to its import spec is
        // dropped.
        super.visitCompositeElement(element);
      }
    });
    return references;
  }

  /**
   * Creates a file in the directory from the internal "Go File" template and returns it, or null
   * when creation throws.
   */
  public static @Nullable GoFile createFile(@NotNull PsiDirectory targetDirectory, @NotNull String fileName,
                                               @Nullable String packageName, @NotNull Project project) {
    // The project's default template properties act as fallbacks under the values set here.
    Properties attributes = new Properties(FileTemplateManager.getInstance(project).getDefaultProperties());
    if (packageName != null) {
      // The package name reaches the template only when one is given.
      attributes.setProperty("GO_PACKAGE_NAME", packageName);
    }
    FileTemplate template = FileTemplateManager.getInstance(project).getInternalTemplate("Go File");
    try {
      // The cast assumes the template produces a Go file; any exception, including a failed cast,
      // ends in the catch below.
      return (GoFile)FileTemplateUtil.createFromTemplate(template, fileName, attributes, targetDirectory);
    }
    catch (Exception e) {
      LOG.warn("Failed to create a new file from a template", e);
      return null;
    }
  }

  /**
   * The declaration is described with no file fallback, so its part may be empty. The usage falls
   * back to its file name.
   */
  public static @Nls @NotNull String getUnexportedMessage(@NotNull PsiElement declaration, @NotNull PsiElement usage) {
    String declarationDesc = getDescription(declaration, false);
    String usageDesc = getDescription(usage, true);
    return GoBundle.message("go.refactoring.unexported.validation.message", declarationDesc, usageDesc);
  }

  /**
   * Gives the kind of the enclosing declaration followed by its emphasized names joined with ", ".
   * For var a, b = 1, 2 with the element outside the initializers, that is a and b after the kind.
   * Outside any declaration it gives the file name when fallbackToFile is set, otherwise "".
   */
  public static @Nls @NotNull String getDescription(@NotNull PsiElement element, boolean fallbackToFile) {
    GoCompositeElement declaration = findDeclarationForElement(element);
    if (declaration != null) {
      Collection<GoNamedElement> usageNamedElements = collectNamedElements(declaration);
      String usageKind = UsageViewUtil.getType(declaration);
      // htmlEmphasize returns "" for an unnamed element, so a blank entry can appear in the list.
      String usageNames = StringUtil.join(usageNamedElements, GoRefactoringUtil::htmlEmphasize, ", ");
      return usageKind + " " + usageNames;
    }
    if (fallbackToFile) {
      return IndexingBundle.message("terms.file") + " " + CommonRefactoringUtil.htmlEmphasize(element.getContainingFile().getName());
    }
    return "";
  }

  /**
   * Finds the nearest listed declaration kind at or above the element.
   */
  public static @Nullable GoCompositeElement findDeclarationForElement(@NotNull PsiElement element) {
    GoCompositeElement declaration = PsiTreeUtil.getNonStrictParentOfType(element,
                                                                             GoTopLevelDeclaration.class,
                                                                             GoFieldDefinition.class,
                                                                             GoVarOrConstSpec.class,
                                                                             GoVarOrConstDefinition.class,
                                                                             GoTypeSpec.class,
                                                                             GoMethodSpec.class);
    // A var or const spec is narrowed to the definition whose initializer contains the element. In
    // var a, b = f(), g(), an element inside g() yields definition b. If no initializer contains
    // it, the whole spec is returned.
    if (declaration instanceof GoVarOrConstSpec) {
      for (GoVarOrConstDefinition definition : ((GoVarOrConstSpec<?>)declaration).getDefinitionList()) {
        if (PsiTreeUtil.isAncestor(definition.findExpression(), element, false)) {
          return definition;
        }
      }
    }
    return declaration;
  }

  /**
   * Returns the names a declaration introduces, and an empty list for any kind not handled below.
   * A named element is itself; a type declaration gives its type specs; a var or const spec gives
   * its definitions; a var/const declaration gives the definitions of every spec inside it.
   */
  public static @NotNull Collection<GoNamedElement> collectNamedElements(@NotNull GoCompositeElement declaration) {
    List<GoNamedElement> namedElements = new SmartList<>();
    if (declaration instanceof GoNamedElement) {
      namedElements.add((GoNamedElement)declaration);
    }
    else if (declaration instanceof GoTypeDeclaration) {
      namedElements.addAll(((GoTypeDeclaration)declaration).getTypeSpecList());
    }
    else if (declaration instanceof GoVarSpec) {
      namedElements.addAll(((GoVarSpec)declaration).getVarDefinitionList());
    }
    else if (declaration instanceof GoConstSpec) {
      namedElements.addAll(((GoConstSpec)declaration).getConstDefinitionList());
    }
    else if (declaration instanceof GoVarOrConstDeclaration) {
      for (GoVarOrConstSpec spec : ((GoVarOrConstDeclaration<?>)declaration).getSpecList()) {
        if (spec instanceof GoVarSpec) {
          namedElements.addAll(((GoVarSpec)spec).getVarDefinitionList());
        }
        else if (spec instanceof GoConstSpec) {
          namedElements.addAll(((GoConstSpec)spec).getConstDefinitionList());
        }
      }
    }
    return namedElements;
  }

  /**
   * Combines the capitalized kind with the emphasized name and the duplicate's kind into the
   * redeclare message.
   */
  public static @Nls @NotNull String getRedeclareMessage(@NlsSafe @NotNull String declarationType,
                                                         @NlsSafe @NotNull String name,
                                                         @NotNull GoNamedElement duplicate) {
    String declarationDesc = StringUtil.capitalize(declarationType) + " " + CommonRefactoringUtil.htmlEmphasize(name);
    String type = UsageViewUtil.getType(duplicate);
    return GoBundle.message("go.refactoring.redeclare.validation.message", declarationDesc, type);
  }

  public static @NotNull String htmlEmphasize(@NotNull GoNamedElement namedElement) {
    String namedElementName = namedElement.getName();
    // An empty or null name yields "" rather than emphasized empty markup.
    return StringUtil.isEmpty(namedElementName) ? "" : CommonRefactoringUtil.htmlEmphasize(namedElementName);
  }

  /**
   * Records, under each duplicate, a redeclare message built from the element's own kind. The
   * callback returns true so every duplicate candidate is processed.
   */
  public static void findDuplicateConflicts(@NotNull GoNamedElement element, @NotNull String name,
                                               @NotNull MultiMap<PsiElement, String> conflicts) {
    GoDuplicatesSearch.processDuplicates(name, element, candidate -> {
      GoNamedElement duplicate = candidate.duplicatedElement;
      // Compared by identity; the element itself is skipped if the search yields it.
      if (duplicate != element) {
        conflicts.putValue(duplicate, GoRefactoringUtil.getRedeclareMessage(UsageViewUtil.getType(element), name, duplicate));
      }
      return true;
    });
  }

  /**
   * Optimizes the imports of each file in the set. The runnable from processFile is run at once.
   */
  public static void optimizeImports(@NotNull Set<GoFile> filesToOptimizeImports) {
    for (GoFile file : filesToOptimizeImports) {
      // A cancelled progress stops the loop between files.
      ProgressManager.checkCanceled();
      new GoImportOptimizer().processFile(file).run();
    }
  }

  /**
   * Adds each import, then optimizes the file once so the new imports are arranged with the
   * existing ones. An empty collection returns early and skips the optimizer too.
   */
  public static void addImports(@NotNull GoFile file, @NotNull Collection<GoImport> imports) {
    if (imports.isEmpty()) return;
    for (GoImport anImport : imports) {
      file.addImport(anImport.getImportPath(), anImport.getAlias());
    }
    optimizeImports(Set.of(file));
  }
}
