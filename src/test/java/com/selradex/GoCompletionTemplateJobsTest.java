package com.selradex;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Completion and live templates as the stand-in host runs them: the completion action's copy of the file and its
 * injected fragments, template expressions and a user's template, Go keywords where Go allows them, the
 * errorVariable macro.
 */
class GoCompletionTemplateJobsTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static Path ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    ourApp = ourDir.resolve("app");
    ourProject = GoTestProject.openApp(ourDir, Map.of("builtin/builtin.go", "package builtin\n\ntype error interface {\n\tError() string\n}\n",
                                                      "path/path.go", "package path\n\nfunc Split(path string) (dir, file string) { return }\n",
                                                      "strings/strings.go", "package strings\n\nfunc LastIndex() {}\n\nfunc IndexAny() {}\n\nfunc Index() {}\n",
                                                      "testing/testing.go", "package testing\n\ntype B struct {\n\tN int\n}\n"));
  }

  /** The file written with the text less its caret mark '|', opened in an editor with the caret there. */
  private static Editor open(String name, String marked) throws Exception {
    return GoTestProject.openMarked(ourProject, ourApp, name, marked);
  }

  private static PsiFile psi(Editor editor) {
    return read(() -> PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()));
  }

  private static String completeByAction(String name, String marked) throws Exception {
    return GoTestProject.completeByAction(open(name, marked));
  }

  @Test
  void completionActionWorksInInjectedFile() throws Exception {
    // the //go:build expression is completed in its injected file by GoBuild's contributor
    assertEquals("//go:build linux\n\npackage app\n", completeByAction("tags.go", "//go:build lin|\n\npackage app\n"));
  }

  @Test
  void completionListMatchesByHumpsOrdersByWeighersAndCountsPresses() throws Exception {
    // the priority weigher puts the error return first
    String returns = "package app\n\nfunc load() (int, error) {\n\tn, err := parse()\n\tif err != nil {\n\t\t%s\n\t}\n\treturn n, nil\n}\n\n" +
                     "func parse() (int, error) { return 0, nil }\n";
    assertEquals(String.format(returns, "return 0, err"), completeByAction("l1.go", String.format(returns, "re|")));
    // nR matches both by their humps; Down selects the second
    String humps = "package app\n\nfunc newReader() {}\n\nfunc nextRune() {}\n\nfunc use() {\n\t%s\n}\n";
    assertEquals(String.format(humps, "nextRune()"),
                 GoTestProject.perform(open("l2.go", String.format(humps, "nR|")), "CodeCompletion", "EditorDown", "EditorChooseLookupItem"));
    // the first press finds no function; the second at the same place offers the one taking a string, first in the list, which
    // EditorEnter chooses
    assertEquals("package app\n\nimport \"path\"\n\nfunc main() {\n\tpath.Split(\"/hello/world\")\n}\n",
                 GoTestProject.perform(open("l3.go", "package app\n\nfunc main() {\n\t\"/hello/world\".|\n}\n"), "CodeCompletion", "CodeCompletion", "EditorEnter"));
  }

  /** The lookup strings of the editor's open completion list, read on the event thread (after the popups asked for before). */
  private static List<String> listed(Editor editor) {
    List<String> items = new ArrayList<>();
    ApplicationManager.getApplication().invokeAndWait(() -> {
      LookupImpl lookup = LookupImpl.getActiveLookup(editor);
      if (lookup != null) for (LookupElement item : lookup.getItems()) items.add(item.getLookupString());
    });
    return items;
  }

  @Test
  void completionListPutsNamesStartingWithThePrefixFirst() throws Exception {
    Editor editor = open("order.go", "package app\n\nimport \"strings\"\n\nfunc find() {\n\tstrings.In|\n}\n");
    GoTestProject.perform(editor, "CodeCompletion");
    assertEquals(List.of("Index", "IndexAny", "LastIndex"), listed(editor));
  }

  private static void type(Editor editor, String text) {
    for (char c : text.toCharArray()) {
      ApplicationManager.getApplication().invokeAndWait(() -> TypedAction.getInstance().actionPerformed(editor, c, EditorUtil.getEditorDataContext(editor)));
    }
  }

  @Test
  void typingOpensTheListWithoutCompletingIt() throws Exception {
    Editor editor = open("popup.go", "package app\n\nimport \"path\"\n\nfunc split() {\n\t|\n}\n");
    // the first letter opens the list, the next ones narrow it
    type(editor, "pa");
    assertEquals(List.of("path", "panic"), listed(editor));
    type(editor, "th");
    assertEquals(List.of("path"), listed(editor));
    // the dot opens the package's members and the postfix templates
    type(editor, ".");
    assertEquals(List.of("Split", "panic", "par", "print", "println", "return", "var"), listed(editor));
    // closed, a letter opens it again with its one item, which waits to be chosen
    GoTestProject.perform(editor, "EditorEscape");
    type(editor, "S");
    assertEquals(List.of("Split"), listed(editor));
    assertEquals("package app\n\nimport \"path\"\n\nfunc split() {\n\tpath.S\n}\n", editor.getDocument().getText());
  }

  @Test
  void secondPressShowsTheImportPathOfAnotherPackagesFunctionsAndLeavesOutThoseTheFileCannotImport() throws Exception {
    String split = "func Split(path string) (dir, file string) { return }\n";
    Project project = GoTestProject.openApp(ourDir.resolve("split"), Map.of("path/path.go", "package path\n\n" + split,
                                                                            "path/filepath/path.go", "package filepath\n\n" + split,
                                                                            "internal/diff/diff.go", "package diff\n\n" + split));
    String text = "package app\n\nfunc splitHere(s string) string { return s }\n\nfunc main() {\n\t\"/a/b\".Sp\n}\n";
    Editor editor = GoTestProject.openMarked(project, ourDir.resolve("split/app"), "main.go", text);
    PsiFile file = read(() -> PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()));
    int offset = text.indexOf(".Sp") + 1;
    List<String> rows = new ArrayList<>();
    for (LookupElement item : GoTestProject.lookupElements(file, read(() -> file.findElementAt(offset)), offset + 2, "Sp", 2)) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.renderElement(presentation);
      rows.add(presentation.getItemText() + presentation.getTailText() + "  " + presentation.getTypeText());
    }
    rows.sort(null);
    assertEquals(List.of("Split(path string) (path)  (string, string)", "Split(path string) (path/filepath)  (string, string)",
                         "splitHere(s string)  string"), rows);
  }

  @Test
  void benchmarkLoopAfterForNamesTheBenchmarksParameter() throws Exception {
    Editor editor = open("bench_test.go", "package app\n\nimport \"testing\"\n\nfunc BenchmarkX(bench *testing.B) {\n\tfor|\n}\n");
    // the loop is the first of the two "for" items; the caret is left in its body
    String loop = "package app\n\nimport \"testing\"\n\nfunc BenchmarkX(bench *testing.B) {\n\tfor i := 0; i < bench.N; i++ {\n\t\t\n\t}\n}\n";
    assertEquals(loop, GoTestProject.completeByAction(editor));
    assertEquals(loop.indexOf("\t\t\n") + 2, editor.getCaretModel().getOffset());
  }

  @Test
  void userTemplateInGoContextRunsGoMacros() throws Exception {
    TemplateImpl template = new TemplateImpl("iferr", "if $ERR$ != nil {\n\treturn $RET$\n}", "user");
    template.addVariable("ERR", "errorVariable()", "\"err\"", true);
    template.addVariable("RET", "goDefaultReturnValues(ERR)", "", false);
    TemplateSettings.getInstance().addTemplate(template, "GO");
    Editor editor = open("iferr.go", "package app\n\n// no|te\nfunc load() (int, error) {\n\tn, e := parse()\n\t\n\treturn n, nil\n}\n\n" +
                                     "func parse() (int, error) { return 0, nil }\n");
    PsiFile file = psi(editor);
    // not in a comment, where the GO context does not apply
    assertFalse(read(() -> TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor))).contains(template));
    ApplicationManager.getApplication().invokeAndWait(() -> editor.getCaretModel().moveToOffset(editor.getDocument().getText().indexOf("\t\n") + 1));
    assertTrue(read(() -> TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor))).contains(template));
    ApplicationManager.getApplication().invokeAndWait(
      () -> WriteCommandAction.runWriteCommandAction(ourProject, () -> TemplateManager.getInstance(ourProject).startTemplate(editor, template)));
    assertTrue(editor.getDocument().getText().contains("\tif e != nil {\n\t\treturn 0, e\n\t}\n"), editor.getDocument().getText());
  }

  /** The lookup strings of the registered Go contributors at the caret mark, asked on a copy with a dummy name at the caret. */
  private static List<String> offered(String name, String marked) throws Exception {
    PsiFile file = psi(open(name, marked));
    int offset = marked.indexOf('|');
    String copy = marked.replace("|", "dummyName");
    PsiElement position = read(() -> PsiFileFactory.getInstance(ourProject).createFileFromText(name, GoLanguage.INSTANCE, copy).findElementAt(offset));
    int start = offset;
    while (Character.isLetter(marked.charAt(start - 1))) start--;
    return GoTestProject.complete(file, position, offset, marked.substring(start, offset));
  }

  @Test
  void keywordsWhereGoAllowsThem() throws Exception {
    assertTrue(offered("k0.go", "package app\n\nva|\n").contains("var"));
    List<String> go = offered("k10.go", "package app\n\nfunc kw() {\n\tgo|\n}\n");
    assertTrue(go.contains("go") && go.contains("goto"), go.toString());
    String loop = "package app\n\nfunc loop(x int) {\n\tfor {\n\t\tswitch x {\n\t\tcase 1:\n\t\t\t%s|\n\t\tcase 2:\n\t\t}\n\t}\n}\n";
    assertTrue(offered("k1.go", String.format(loop, "br")).contains("break"));
    assertTrue(offered("k2.go", String.format(loop, "co")).contains("continue"));
    assertTrue(offered("k3.go", String.format(loop, "fa")).contains("fallthrough"));
    // a switch outside a loop: break, but no continue; no fallthrough in the last clause
    String plain = "package app\n\nfunc plain(x int) {\n\tswitch x {\n\tcase 1:\n\t\t%s|\n\t}\n}\n";
    assertTrue(offered("k4.go", String.format(plain, "br")).contains("break"));
    assertFalse(offered("k5.go", String.format(plain, "co")).contains("continue"));
    assertFalse(offered("k6.go", String.format(plain, "fa")).contains("fallthrough"));
    // a statement keyword in a case clause too, through the host's action: "go" is a keyword token in the file as it is;
    // in the action's copy it is the start of a name
    assertEquals(String.format(plain, "go ").replace("|", ""), completeByAction("k9.go", String.format(plain, "go")));
    assertTrue(offered("k7.go", "package app\n\nimport \"fmt\"\n\nim|\n").contains("import"));
    assertFalse(offered("k8.go", "package app\n\nvar v int\n\nim|\n").contains("import"));
  }

  @Test
  void errorVariableMacroOffersNoType() throws Exception {
    Macro macro = null;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.liveTemplateMacro")) {
      if (extension.getInstance() instanceof Macro m && m.getName().equals("errorVariable")) macro = m;
    }
    Macro errorVariable = macro;
    // no error in scope: no value, where the predeclared type error was given
    ExpressionContext noop = context(open("noop.go", "package app\n\nfunc noop() {|}\n"));
    assertNull(read(() -> errorVariable.calculateResult(new Expression[0], noop)));
    ExpressionContext check = context(open("check.go", "package app\n\nfunc check(e error) {\n\t|\n}\n"));
    List<String> choices = new ArrayList<>();
    read(() -> {
      for (LookupElement item : errorVariable.calculateLookupItems(new Expression[0], check)) if (item != null) choices.add(item.getLookupString());
      return null;
    });
    assertEquals(List.of("e"), choices);
  }

  /** Where a template would start: at the editor's caret. */
  private static ExpressionContext context(Editor editor) {
    return new ExpressionContext() {
      @Override public Project getProject() { return ourProject; }
      @Override public Editor getEditor() { return editor; }
      @Override public int getStartOffset() { return editor.getCaretModel().getOffset(); }
      @Override public PsiElement getPsiElementAtStartOffset() { return psi(editor).findElementAt(getStartOffset()); }
      @Override public TextResult getVariableValue(String variableName) { return null; }
    };
  }
}
