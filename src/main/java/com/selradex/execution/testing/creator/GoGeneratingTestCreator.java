/*
 * Generates Go tests for the functions that a subclass picks from the editor, by one of two paths.
 * When the registry flag is on, it runs the external gotests tool on the source file and collects
 * the test names the tool prints. Otherwise it builds the tests in-process with GoTestGenerator
 * inside a write command, creating or recreating the test file first. Both paths end by refreshing
 * the directory asynchronously and jumping to the first generated test once its document is
 * committed. The action is offered only when getFunctions returns a non-empty list.
 */
package com.selradex.execution.testing.creator;

import com.selradex.GoNotifications;
import com.selradex.actions.tool.GoDownloadableFileAction;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.index.GoImportIndex;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The testify flag is read only in unit-test mode; there it overrides the import-index check in
 * isUseTestifyAssert.
 */
public abstract class GoGeneratingTestCreator extends GoTestCreator {
  public static final Key<Boolean> USE_TESTIFY_ASSERT = Key.create("GO_USE_TESTIFY_ASSERT");

  @Override
  public void createTest(Project project, Editor editor, PsiFile file) {
    if (Registry.is("go.testing.creator.use.gotest", false)) {
      createTestUsingGotest(project, editor, file);
    } else {
      // The cast relies on isAvailable having already confirmed that the file is a GoFile.
      generateTests(project, file, getFunctions(editor, (GoFile)file));
    }
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // This override does not call the parent check, so availability rests only on having an
    // editor, a GoFile and at least one function from getFunctions.
    if (editor == null) return false;

    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    return goFile != null && isAvailable(editor, goFile);
  }

  private boolean isAvailable(Editor editor, GoFile file) {
    return !getFunctions(editor, file).isEmpty();
  }

  private void createTestUsingGotest(Project project, Editor editor, PsiFile file) {
    Module module = GoUtil.module(file);
    VirtualFile executable = GoSdkUtil.findExecutableInGoPath("gotests", project, module);
    // A missing or deleted executable shows a notification offering to download the tool, and
    // generation stops there.
    if (executable == null || !executable.exists()) {
      GoDownloadableFileAction.showDownloadToolNotification(project, module, "Gotests", "gotests", "github.com/cweill/gotests");
      return;
    }

    // The tool reads files from disk, so unsaved editor text is flushed first; without this it
    // would generate tests against stale source.
    FileDocumentManager.getInstance().saveAllDocuments();
    // The process listener fills this list and the completion callback reads it, so its order is
    // the tool's output order.
    List<String> generatedFunctions = new ArrayList<>();
    GoExecutor.in(project, module)
      .withPresentableName(GoBundle.message("go.test.creator.gotests.generation.name"))
      .withExePath(executable.getPath())
      .withParameters("-w")
      .withParameters(getExtraParameters(editor, file))
      .withParameters(getTargetFile(file))
      .showGoEnvVariables(false)
      .disablePty()
      .withProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          @NonNls String generatedFunctionPrefix = "Generated ";
          // For an output line "Generated TestFoo\n", the prefix is removed and the rest trimmed,
          // adding "TestFoo".
          if (event.getText().startsWith(generatedFunctionPrefix)) {
            generatedFunctions.add(StringUtil.trimStart(event.getText(), generatedFunctionPrefix).trim());
          }
        }
      })
      .executeWithProgress(true, true, result -> {
        // A failed run does nothing here; a successful run with no "Generated " lines shows a hint
        // in the editor instead of navigating.
        if (result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) {
          String firstGeneratedFunctionName = ContainerUtil.getFirstItem(generatedFunctions);
          if (firstGeneratedFunctionName != null) {
            navigateToGeneratedFunction(file, firstGeneratedFunctionName);
          } else {
            HintManager.getInstance().showInformationHint(editor, GoBundle.message("go.test.creator.gotests.no.tests.generated"));
          }
        }
      });
  }

  private static void navigateToGeneratedFunction(@NotNull PsiFile file, @NotNull String generatedFunctionName) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) {
      // The tool writes beside the source, so "util.go" is looked up as "util_test.go" in the same
      // directory.
      navigateToGeneratedFunction(file.getContainingDirectory(), virtualFile.getNameWithoutExtension() + "_test.go", generatedFunctionName);
    }
  }

  private static void navigateToGeneratedFunction(@Nullable PsiDirectory dir,
                                                  @NotNull String testFileName,
                                                  @NotNull String generatedFunctionName) {
    if (dir == null) return;

    Project project = dir.getProject();
    if (project.isDisposed()) return;

    VirtualFile parent = dir.getVirtualFile();
    // The test file was written outside the IDE, so the directory is marked dirty and refreshed;
    // the lookup runs in the refresh callback, after the file becomes visible.
    VfsUtil.markDirty(false, true, parent);
    parent.refresh(true, false, () -> {
      VirtualFile virtualFile = parent.findChild(testFileName);
      PsiFile file = virtualFile != null ? PsiManager.getInstance(project).findFile(virtualFile) : null;
      if (file instanceof GoFile) {
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        if (document != null) {
          // Waits until the document is committed, so the PSI search for the function sees the
          // current text.
          documentManager.performForCommittedDocument(document, () -> {
            GoFunctionDeclaration function = ContainerUtil.getFirstItem(((GoFile)file).getFunctions(generatedFunctionName));
            // If no function with that name is found, the test file is opened instead.
            if (function != null) function.navigate(true);
            else file.navigate(true);
          });
        }
      }
    });
  }

  @NotNull
  protected String getTargetFile(@NotNull PsiFile file) {
    // Assumes the file has a virtual file; subclasses can override this to pass a different
    // target.
    return file.getVirtualFile().getPath();
  }

  protected String @NotNull [] getExtraParameters(@NotNull Editor editor, @NotNull PsiFile file) {
    // The default asks the tool for tests of all functions; subclasses can replace these arguments
    // to narrow the set.
    return new String[]{"-all"};
  }

  /**
   * Supplies the declarations to test for this editor state; an empty list makes the action
   * unavailable and makes generateTests return without doing anything.
   */
  protected abstract List<GoFunctionOrMethodDeclaration> getFunctions(@NotNull Editor editor, @NotNull GoFile file);

  private static void generateTests(Project project, PsiFile file, List<GoFunctionOrMethodDeclaration> functions) {
    PsiDirectory dir = file.getParent();
    String packageName = ObjectUtils.doIfCast(file, GoFile.class, goFile -> goFile.getPackageName());
    // Missing functions, directory or package name end generation silently, with no warning.
    if (functions.isEmpty() || dir == null || packageName == null) {
      return;
    }

    // When the source is itself a test file, tests are added to that file; otherwise "foo.go"
    // gives "foo_test.go".
    String testFileName = GoTestFinder.isTestFile(file) ? file.getName()
                                                        : file.getVirtualFile().getNameWithoutExtension() + "_test.go";
    boolean useTestifyAssert = isUseTestifyAssert(file);
    generateTests(project, dir, testFileName, packageName, functions, useTestifyAssert);
  }

  /**
   * Decides whether generated tests use testify assertions: true when any test file in the
   * package's scope imports the assert package.
   */
  private static boolean isUseTestifyAssert(PsiFile file) {
    Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode()) {
      Boolean flag = TestModeFlags.get(USE_TESTIFY_ASSERT);
      if (flag != null) return flag;
    }
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    GoPackage pkg = goFile != null ? GoPackage.of(goFile) : null;
    // Without a package, and outside the unit-test override, plain assertions are used.
    if (pkg == null) return false;
    GlobalSearchScope scope = new GoUtil.TestsScope(pkg.getScope());
    return GoImportIndex.getImportPathUsageCount(scope, "github.com/stretchr/testify/assert") > 0;
  }

  private static void generateTests(@NotNull Project project,
                                    @NotNull PsiDirectory dir,
                                    @NotNull String testFileName,
                                    @NotNull String testPackageName,
                                    @NotNull List<GoFunctionOrMethodDeclaration> functions,
                                    boolean useTestifyAssert) {
    try {
      // A null name means the generator produced no tests, which is reported as a warning rather
      // than an error.
      String firstFunctionName = generate(project, dir, testFileName, testPackageName, functions, useTestifyAssert);
      if (firstFunctionName == null) showWarning(project, GoBundle.message("go.test.creator.gotests.no.tests.generated"));
      else navigateToGeneratedFunction(dir, testFileName, firstFunctionName);
    }
    catch (GoTestGenerator.TestGenerationException e) {
      // Generation failures, including a test file that cannot be created, become a warning
      // notification.
      showWarning(project, e.getMessage());
    }
  }

  @Nullable
  private static String generate(@NotNull Project project,
                                 @NotNull PsiDirectory dir,
                                 @NotNull String testFileName,
                                 @NotNull String testPackageName,
                                 @NotNull List<GoFunctionOrMethodDeclaration> functions,
                                 boolean useTestifyAssert) {
    // File creation and PSI edits run as one write command, so they are undoable as a unit; an
    // exception thrown inside reaches the catch in generateTests.
    return WriteCommandAction.writeCommandAction(project).compute(() -> {
      GoFile testFile = findOrCreateTestFile(project, dir, testFileName, testPackageName);
      if (testFile == null) {
        throw new GoTestGenerator.TestGenerationException(GoBundle.message("go.test.creator.gotests.failed.to.create.test.file", testFileName));
      }

      GoTestGenerator generator = new GoTestGenerator(testFile);
      generator.setUseTestifyAssert(useTestifyAssert);
      List<GoFunctionDeclaration> tests = generator.generateTests(functions);

      GoFunctionDeclaration first = ContainerUtil.getFirstItem(tests);
      // Only the first generated test's name is returned, and it is the one navigated to.
      return first != null ? first.getName() : null;
    });
  }

  private static void showWarning(@NotNull Project project, @NotNull @NlsContexts.NotificationContent String message) {
    String title = GoBundle.message("go.test.creator.gotests.generation.failed.notification.title");
    GoNotifications.getGeneralGroup().createNotification(title, message, NotificationType.WARNING).notify(project);
  }

  @Nullable
  private static GoFile findOrCreateTestFile(@NotNull Project project, @NotNull PsiDirectory dir,
                                             @NotNull String testFileName, @NotNull String testPackageName) {
    // A file of that name that is not a GoFile counts as missing, and a new file is created.
    GoFile testFile = ObjectUtils.tryCast(dir.findFile(testFileName), GoFile.class);
    if (testFile == null) {
      testFile = GoRefactoringUtil.createFile(dir, testFileName, testPackageName, project);
    }
    else if (testFile.getImportList() == null) {
      // An existing file without an import list is recreated from scratch.
      testFile.delete();
      testFile = GoRefactoringUtil.createFile(dir, testFileName, testPackageName, project);
    }
    return testFile;
  }

  static boolean canGenerateTest(@Nullable GoFunctionOrMethodDeclaration function) {
    // Excludes null, blank and unnamed declarations, the main function and init, since none of
    // them gets a test.
    return function != null && !function.isBlank() && function.getName() != null && !GoPsiUtil.isMainFunction(function) && !isInit(function);
  }

  private static boolean isInit(@NotNull GoFunctionOrMethodDeclaration function) {
    return "init".equals(function.getName());
  }
}
