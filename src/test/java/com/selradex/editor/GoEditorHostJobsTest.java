/*
 * Opens a temporary Go project with a small stub SDK and drives the plug-in through host actions,
 * typed characters, registered extensions and intentions. Each test checks the document text or
 * caret that results. setUp writes the SDK tree, opens the project on the package directory, adds
 * the package's parent as a library root and indexes the SDK sources. Every test adds its files
 * through write, which refreshes and indexes each file so later lookups see it. The tests share
 * one project and one package directory, and each file name is used by only one test. Edits run
 * through invokeAndWait and PSI reads through read.
 */
package com.selradex.editor;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ThreeState;
import com.selradex.GoTestProject;
import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.go.GoGotoSuperHandler;
import com.selradex.go.GoInheritorsSearch;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.selradex.execution.testing.GoTestRunLineMarkerProvider;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.template.integration.GoAddTemplateTypeHintIntention;

import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the stand-in host does for the plug-in's editor parts, actions and templates, through the descriptor's registrations. */
class GoEditorHostJobsTest {
  /**
   * A function with a single, unparenthesized result type; the comma test types just after int.
   */
  private static final String RESULT = "package main\n\nfunc r() int {\n\treturn 1\n}\n";
  /**
   * Leaves an empty, tab-indented line between the last element and the closing brace, and the
   * brace and quote tests type on that line.
   */
  private static final String LITERAL = "package main\n\ntype P struct{ x int }\n\nvar ps = []P{\n\t{x: 1},\n\t\n}\n";

  /**
   * An interface and a struct whose value-receiver Area satisfies it, so the file gets both
   * inheritor markers and super markers.
   */
  private static final String SHAPES = String.join("\n",
    "package app",
    "",
    "type Shape interface {",
    "\tArea() int",
    "}",
    "",
    "type Square struct{}",
    "",
    "func (q Square) Area() int {",
    "\treturn 1",
    "}",
    "");

  @TempDir
  static Path ourDir;
  private static ProjectImpl ourProject;
  /**
   * Every test file is written into this directory.
   */
  private static Path ourPackage;
  /**
   * Virtual file of ourPackage, refreshed each time write adds a file.
   */
  private static VirtualFile ourRoot;

  @BeforeAll
  static void setUp() throws Exception {
    // createDirectories also creates src, whose URL becomes the library root below.
    ourPackage = Files.createDirectories(ourDir.resolve("src/app"));
    Path goroot = ourDir.resolve("goroot");
    // The VERSION file and the builtin, strings and fmt sources form the SDK. Completion and the
    // super-type search in the tests draw on it.
    GoTestProject.write(goroot, Map.of(
      "VERSION", "go1.22.0",
      "src/builtin/builtin.go", "package builtin\n\ntype int int\n\ntype string string\n",
      "src/strings/strings.go", "package strings\n\nfunc ToUpper(s string) string {\n\treturn s\n}\n",
      "src/fmt/print.go", "package fmt\n\ntype Stringer interface {\n\tString() string\n}\n"));

    ourProject = (ProjectImpl)GoTestProject.open("app", ourPackage, ourPackage, goroot).getProject();
    ourRoot = LocalFileSystem.getInstance().findFileByIoFile(ourPackage.toFile());
    // Registers src, the package's parent, as the only library root URL.
    GoProjectLibrariesService.getInstance(ourProject).setLibraryRootUrls(List.of(ourRoot.getParent().getUrl()));
    // Only the SDK sources are indexed here; package files are indexed one at a time as write
    // creates them.
    GoTestProject.index(ourProject, goroot.resolve("src"));
  }

  /** A new file of the package, indexed. */
  private static VirtualFile write(String name, String text) throws Exception {
    Files.writeString(ourPackage.resolve(name), text);
    // A synchronous, recursive refresh lets findChild see the file just written.
    ourRoot.refresh(false, true);
    GoTestProject.index(ourProject, ourPackage.resolve(name));
    return ourRoot.findChild(name);
  }

  private static PsiFile psi(VirtualFile file) {
    return read(() -> PsiManager.getInstance(ourProject).findFile(file));
  }

  /** The file opened in an editor with the caret at the end of the first occurrence of {@code before}. */
  private static Editor open(VirtualFile file, String text, String before) {
    // Puts the caret just after the first match, so before = "func r() int" leaves it right after
    // int.
    int offset = text.indexOf(before) + before.length();
    // The second argument asks for focus on the opened editor.
    return FileEditorManager.getInstance(ourProject).openTextEditor(new OpenFileDescriptor(ourProject, file, offset), true);
  }


  private static String type(Editor editor, String chars) {
    // Each character goes through its own typed action, so the handlers see the text as it stands
    // after every keystroke.
    for (char c : chars.toCharArray()) type(editor, c);
    return editor.getDocument().getText();
  }

  private static String type(Editor editor, char c) {
    // Typing runs on the event thread through invokeAndWait, with a data context built from the
    // editor so that handlers can find it.
    ApplicationManager.getApplication().invokeAndWait(
      () -> TypedAction.getInstance().actionPerformed(editor, c, EditorUtil.getEditorDataContext(editor)));
    return editor.getDocument().getText();
  }

  @Test
  void typedHandlersReadTheGoHighlighter() throws Exception {
    // The comma after a single result type wraps it into a result list.
    Editor editor = open(write("result.go", RESULT), RESULT, "func r() int");
    assertEquals(RESULT.replace("func r() int", "func r() (int,)"), type(editor, ','));
    // An opening brace on an empty line of a multi-line composite literal gets its closing brace and a comma.
    editor = open(write("literal.go", LITERAL), LITERAL, "{x: 1},\n\t");
    // The caret stays between the inserted braces, so the next keystroke lands inside them.
    assertEquals(LITERAL.replace("{x: 1},\n\t\n", "{x: 1},\n\t{},\n"), type(editor, '{'));
    // A quote gets its closing quote from the Go quote handler.
    assertEquals(LITERAL.replace("{x: 1},\n\t\n", "{x: 1},\n\t{\"\"},\n"), type(editor, '"'));
  }

  @Test
  void enterIndentsTheNewLineAsTheGoLineIndentProviderSays() throws Exception {
    String text = "package app\n\nfunc c() {}\n\nfunc d() int {\n\treturn 1\n}\n";
    Editor editor = open(write("enter.go", text), text, "func c() {");
    // Enter typed between the braces: the new line one indent in, the closing brace on its own line.
    type(editor, '\n');
    // withCaret marks the caret with |, so the expected text shows it one tab in on the new line.
    String typed = withCaret(editor);
    // EditorEnter after a statement: the provider gives no indent, so the line keeps the statement's.
    editor.getCaretModel().moveToOffset(editor.getDocument().getText().indexOf("return 1") + "return 1".length());
    perform("EditorEnter", editor);
    assertEquals(List.of("package app\n\nfunc c() {\n\t|\n}\n\nfunc d() int {\n\treturn 1\n}\n",
                         "package app\n\nfunc c() {\n\t\n}\n\nfunc d() int {\n\treturn 1\n\t|\n}\n"),
                 List.of(typed, withCaret(editor)));
  }

  @Test
  void jsonPastedInAStructBecomesAlignedFields() throws Exception {
    String text = "package app\n\ntype User struct {\n\t\n}\n";
    Editor editor = open(write("user_json.go", text), text, "struct {\n\t");
    CopyPasteManager.getInstance().setContents(new StringSelection("{\"first_name\": \"Ann\", \"age\": 3}"));
    // YES makes the paste convert without asking, and finally resets the setting to UNSURE for
    // later tests. first_name becomes FirstName, and Age is padded so that the types and tags line
    // up.
    GoCodeInsightSettings.getInstance().setConvertJsonOnPaste(ThreeState.YES);
    try {
      perform("EditorPaste", editor);
    }
    finally {
      GoCodeInsightSettings.getInstance().setConvertJsonOnPaste(ThreeState.UNSURE);
    }
    // The fields are reformatted on the committed file, as gofmt writes them.
    assertEquals("package app\n\ntype User struct {\n\tFirstName string `json:\"first_name\"`\n\tAge       int    `json:\"age\"`\n}\n",
                 editor.getDocument().getText());
  }

  /**
   * Inserts | at the caret offset; a caret at 5 in "abcdefg" gives "abcde|fg".
   */
  private static String withCaret(Editor editor) {
    String text = editor.getDocument().getText();
    int caret = editor.getCaretModel().getOffset();
    return text.substring(0, caret) + "|" + text.substring(caret);
  }

  @Test
  void bracketsArePairedAndTypedOverAsTheGoBraceMatcherSays() throws Exception {
    String text = "package app\n\nfunc f(xs []int) {\n\tprintln(len(xs)\n\t_ = xs\n\t\n}\n";
    Editor editor = open(write("brackets.go", text), text, "len(xs");
    // An unbalanced call gets its closing parenthesis; no pair goes before an identifier.
    type(editor, ")");
    // indexOf finds the newline that starts the empty tab line, and + 2 skips that newline and the
    // tab, leaving the caret at the end of that line.
    editor.getCaretModel().moveToOffset(editor.getDocument().getText().indexOf("\n\t\n") + 2);
    // Each pair on this line is typed in full, and the expected text has no doubled closers, so
    // every typed closer goes over the one inserted with its opener.
    type(editor, "println(\"hi\"); _ = []int{1, 2}; go func() {}()");
    // + 2 skips the = and the space, so the parenthesis is typed directly before xs.
    editor.getCaretModel().moveToOffset(editor.getDocument().getText().indexOf("= xs") + 2);
    assertEquals(text.replace("len(xs)\n\t_ = xs\n\t\n", "len(xs))\n\t_ = (xs\n\tprintln(\"hi\"); _ = []int{1, 2}; go func() {}()\n"),
                 type(editor, "("));
  }

  @Test
  void testFunctionsGetRunMarkers() throws Exception {
    PsiFile file = psi(write("sum_test.go", "package app\n\nimport \"testing\"\n\nfunc TestSum(t *testing.T) {\n}\n"));
    List<String> marked = read(() -> {
      List<String> names = new ArrayList<>();
      // Only the registered contributors that are GoTestRunLineMarkerProvider are asked, one leaf
      // at a time.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.runLineMarkerContributor")) {
        if (!(extension.getInstance() instanceof GoTestRunLineMarkerProvider provider)) continue;
        for (PsiElement leaf = PsiTreeUtil.firstChild(file); leaf != null; leaf = PsiTreeUtil.nextLeaf(leaf)) {
          // A non-null info marks the leaf, and its text is recorded; this gives the package name
          // and the test function name.
          if (provider.getInfo(leaf) != null) names.add(leaf.getText());
        }
      }
      return names;
    });
    // The package clause runs every test of the package.
    assertEquals(List.of("app", "TestSum"), marked);
  }

  @Test
  void annotatorFixReachesTheDocument() throws Exception {
    String text = "package app\n\nimport \"strings\"\n\nfunc plain() {\n}\n";
    VirtualFile file = write("imports.go", text);
    Editor editor = open(file, text, "func");
    PsiFile psiFile = psi(file);
    Map<String, IntentionAction> fixes = new LinkedHashMap<>();
    // Fixes are keyed by their text, so a later fix with the same text replaces an earlier one.
    for (Annotation annotation : GoTestProject.annotations(psiFile, false)) {
      for (IntentionAction fix : annotation.getQuickFixes()) fixes.put(fix.getText(), fix);
    }
    // The strings import is unused in plain, so the annotator offers a Delete import fix.
    IntentionAction delete = fixes.get("Delete import");
    assertNotNull(delete, fixes.keySet().toString());
    // The fix runs inside a write command on the event thread, as changes to the document require.
    ApplicationManager.getApplication().invokeAndWait(
      () -> WriteCommandAction.runWriteCommandAction(ourProject, () -> delete.invoke(ourProject, editor, psiFile)));
    assertEquals("package app\n\nfunc plain() {\n}\n", editor.getDocument().getText());
  }

  @Test
  void hostActionsTheCodeNames() throws Exception {
    // CodeCompletion: the Go contributors complete a package member and the first item is inserted.
    String upper = "package app\n\nimport \"strings\"\n\nfunc shout(s string) string {\n\treturn strings.ToU\n}\n";
    Editor completing = open(write("upper.go", upper), upper, "strings.ToU");
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction("CodeCompletion")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(completing))));
    // The check uses contains, so nothing after the opening parenthesis is pinned down.
    assertTrue(completing.getDocument().getText().contains("return strings.ToUpper("), completing.getDocument().getText());

    // The inheritor and super markers take their tooltips from the shortcuts of GotoImplementation and GotoSuperMethod.
    assertEquals(List.of("Shape", "Area", "Square", "Area"), inheritorAndSuperMarkers(psi(write("shapes.go", SHAPES))));
  }

  /** The elements that the registered inheritor and super marker providers mark in the file. */
  private static List<String> inheritorAndSuperMarkers(PsiFile file) {
    return read(() -> ContainerUtil.map(markers(file), m -> m.getElement().getText()));
  }

  /** The markers that the registered inheritor and super marker providers put in the file. */
  private static List<LineMarkerInfo<?>> markers(PsiFile file) {
    return read(() -> {
      List<PsiElement> leaves = new ArrayList<>();
      // All leaves are gathered first, because collectSlowLineMarkers takes the whole list in one
      // call.
      for (PsiElement leaf = PsiTreeUtil.firstChild(file); leaf != null; leaf = PsiTreeUtil.nextLeaf(leaf)) leaves.add(leaf);
      List<LineMarkerInfo<?>> markers = new ArrayList<>();
      // Both per-leaf markers and slow markers are collected from each matching provider, and any
      // other registered marker provider is skipped.
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.codeInsight.lineMarkerProvider")) {
        if (!(extension.getInstance() instanceof GoInheritorsSearch.GoInheritorMarkerProvider) &&
            !(extension.getInstance() instanceof GoGotoSuperHandler.GoSuperMarkerProvider)) continue;
        LineMarkerProvider provider = (LineMarkerProvider)extension.getInstance();
        for (PsiElement leaf : leaves) ContainerUtil.addIfNotNull(markers, provider.getLineMarkerInfo(leaf));
        provider.collectSlowLineMarkers(leaves, markers);
      }
      return markers;
    });
  }

  @Test
  void inheritorMarkerGoesToTheTargetThatTheListUpdaterFinds() throws Exception {
    String text = "package app\n\ntype Closer interface {\n\tClose()\n}\n\ntype Door struct{}\n\nfunc (d Door) Close() {\n}\n";
    VirtualFile file = write("closer.go", text);
    Editor editor = open(file, text, "package");
    // The first marker in the list has to be on Closer, as the next assertion checks.
    LineMarkerInfo<?> closer = markers(psi(file)).get(0);
    assertEquals("Closer", read(() -> closer.getElement().getText()));
    // A click on the marker: the list updater fills the list and, finding a single target, goes there.
    MouseEvent click = new MouseEvent(editor.getContentComponent(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false);
    // Navigation runs on the event thread. Door is the only implementation, so the selected editor
    // then has its caret at Door struct.
    ApplicationManager.getApplication().invokeAndWait(() -> navigate(closer, click));
    Editor selected = FileEditorManager.getInstance(ourProject).getSelectedTextEditor();
    assertEquals(text.indexOf("Door struct"), selected.getCaretModel().getOffset());
  }

  /**
   * The type parameter binds the handler to the marker's element type, which a LineMarkerInfo<?>
   * could not hand straight to navigate.
   */
  private static <T extends PsiElement> void navigate(LineMarkerInfo<T> marker, MouseEvent click) {
    marker.getNavigationHandler().navigate(click, marker.getElement());
  }

  @Test
  void aMethodThatSatisfiesAnSdkInterfaceHasItsSuperMethodAndStaysExported() throws Exception {
    PsiFile file = psi(write("user.go", "package app\n\ntype User struct{}\n\nfunc (u User) String() string {\n\treturn \"\"\n}\n"));
    // fmt.Stringer, in the SDK, is User's super type and holds its String.
    assertEquals(List.of("User", "String"), inheritorAndSuperMarkers(file));
    // Only the GoUnnecessarilyExportedIdentifiers inspection runs; User is reported and String is
    // not.
    List<String> problems = ContainerUtil.map(GoTestProject.problems(file, "GoUnnecessarilyExportedIdentifiers"), d -> d.getDescriptionTemplate());
    assertEquals(List.of("type 'User' is exported but not used outside its package"), problems);
  }

  @Test
  void typeHintIntentionStartsTheShippedLiveTemplate() throws Exception {
    String text = "{{.Name}}\n";
    VirtualFile file = write("page.gotmpl", text);
    Editor editor = open(file, text, "{{.Na");
    PsiElement element = read(() -> psi(file).findElementAt(text.indexOf("Name")));
    ApplicationManager.getApplication().invokeAndWait(() -> {
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.intentionAction")) {
        // Each registered intention of this class that is available at the element is invoked
        // inside a write command.
        if (extension.getInstance() instanceof GoAddTemplateTypeHintIntention intention && intention.isAvailable(ourProject, editor, element)) {
          WriteCommandAction.runWriteCommandAction(ourProject, () -> intention.invoke(ourProject, editor, element));
        }
      }
    });
    // Without a screen the type is left as its default, empty.
    assertEquals("{{- /*gotype: */ -}}\n" + text, editor.getDocument().getText());
  }

  private static void perform(String actionId, Editor editor) {
    ApplicationManager.getApplication().invokeAndWait(() -> ActionManager.getInstance().getAction(actionId)
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor))));
    // Work the handler leaves for when focus settles.
    ApplicationManager.getApplication().invokeAndWait(() -> {});
  }

  @Test
  void gotoSuperMethodMovesTheCaret() throws Exception {
    String text = "package app\n\ntype Runner interface {\n\tRun()\n}\n\ntype Job struct{}\n\nfunc (j Job) Run() {\n}\n";
    VirtualFile file = write("runner.go", text);
    // The caret sits inside Run of the Job method.
    Editor editor = open(file, text, "func (j Job) Ru");
    perform("GotoSuperMethod", editor);
    Editor selected = FileEditorManager.getInstance(ourProject).getSelectedTextEditor();
    // The first "Run()" in the text is the interface's method, so the caret has to land on the
    // interface declaration.
    assertEquals(text.indexOf("Run()"), selected.getCaretModel().getOffset());
  }

  @Test
  void extractFunctionNamesTheNewFunctionOnce() throws Exception {
    String text = "package app\n\nfunc double(x int) int {\n\treturn x * 2\n}\n";
    VirtualFile file = write("extract.go", text);
    Editor editor = open(file, text, "return ");
    editor.getSelectionModel().setSelection(text.indexOf("x * 2"), text.indexOf("x * 2") + "x * 2".length());
    PsiFile psiFile = psi(file);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.lang.refactoringSupport")) {
        // Only the provider registered for the go language is used, and its extract handler
        // receives a null data context.
        if (!"go".equals(extension.getAttribute("language"))) continue;
        ((RefactoringSupportProvider)extension.getInstance()).getExtractMethodHandler().invoke(ourProject, editor, psiFile, null);
      }
    });
    // Without a screen the name is left as the handler's default; the call and the declaration both carry it.
    assertEquals("package app\n\nfunc double(x int) int {\n\treturn funcName(x)\n}\n\nfunc funcName(x int) int {\n\treturn x * 2\n}\n",
                 editor.getDocument().getText());
  }

  @Test
  void extractMethodRefusesASelectionThatCutsAStatement() throws Exception {
    String text = "package app\n\nfunc check(err error) {\n\tif err != nil {\n\t\tprintln(err)\n\t}\n}\n";
    Editor editor = open(write("check.go", text), text, "if ");
    // The selection runs from the if condition into the if body, so it covers only part of the if
    // statement.
    editor.getSelectionModel().setSelection(text.indexOf("err != nil"), text.indexOf("println(err)") + "println(err)".length());
    assertEquals("Selected block should represent a set of statements or an expression",
                 assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> perform("ExtractMethod", editor)).getMessage());
    // The refused refactoring leaves the document unchanged.
    assertEquals(text, editor.getDocument().getText());
  }

  @Test
  void refactorThisListsTheRefactoringsByNameAndInlineInlines() throws Exception {
    String text = "package app\n\nfunc seven() int {\n\tx := 1 + 2\n\treturn x * 3\n}\n";
    Editor editor = open(write("inline.go", text), text, "return ");
    // what Refactor This offers at the caret: the registered refactoring actions enabled there, by their text
    List<String> offered = new ArrayList<>();
    ActionManager manager = ActionManager.getInstance();
    read(() -> {
      // Every action id is scanned. Each BaseRefactoringAction is updated against the editor's
      // context and kept only when it ends up enabled.
      for (String id : manager.getActionIdList("")) {
        if (!(manager.getAction(id) instanceof BaseRefactoringAction action)) continue;
        AnActionEvent event = AnActionEvent.createFromDataContext("test", null, EditorUtil.getEditorDataContext(editor));
        action.update(event);
        if (event.getPresentation().isEnabled()) offered.add(action.getTemplatePresentation().getText());
      }
      return null;
    });
    // Sorting makes the comparison independent of the order in which actions are registered.
    assertEquals(List.of("Change Signature...", "Extract Interface...", "Extract Method...", "Inline...", "Introduce Constant...",
                         "Introduce Variable...", "Move...", "Rename..."), offered.stream().sorted().toList());
    perform("Inline", editor);
    // Inlining x adds parentheses around 1 + 2, so the value stays (1 + 2) * 3 = 9 instead of 1 +
    // 2 * 3 = 7.
    assertEquals("package app\n\nfunc seven() int {\n\treturn (1 + 2) * 3\n}\n", editor.getDocument().getText());
  }

  @Test
  void hostIntentionsSplitAndJoinListsThroughTheGoContexts() throws Exception {
    String text = "package app\n\nfunc add(a int, b string, c int) {\n}\n\nfunc use() {\n\tadd(1, \"x\", 2)\n}\n";
    Editor editor = open(write("split.go", text), text, "add(1");
    // Split and join are checked as a round trip, and joining must restore the original text
    // exactly.
    GoTestProject.intention(editor, "Put arguments on separate lines");
    assertEquals(text.replace("add(1, \"x\", 2)", "add(1,\n\t\t\"x\",\n\t\t2)"), editor.getDocument().getText());
    GoTestProject.intention(editor, "Put arguments on one line");
    assertEquals(text, editor.getDocument().getText());
    // A new file is written with the caret inside the parameter list instead of the call.
    editor = open(write("params_split.go", text), text, "a int");
    GoTestProject.intention(editor, "Put parameters on separate lines");
    // Parameters go one per line with a trailing comma, and the closing parenthesis moves to its
    // own line.
    assertEquals(text.replace("(a int, b string, c int)", "(\n\ta int,\n\tb string,\n\tc int,\n)"), editor.getDocument().getText());
    GoTestProject.intention(editor, "Put parameters on one line");
    assertEquals(text, editor.getDocument().getText());
    // Composite-literal elements: Go's code style asks for breaks after the brace and before it, so a trailing comma comes too.
    String literal = "package app\n\nvar xs = []int{1, 2}\n";
    editor = open(write("literal_split.go", literal), literal, "{1");
    GoTestProject.intention(editor, "Put elements on separate lines");
    assertEquals("package app\n\nvar xs = []int{\n\t1,\n\t2,\n}\n", editor.getDocument().getText());
    GoTestProject.intention(editor, "Put elements on one line");
    assertEquals(literal, editor.getDocument().getText());
  }
}
