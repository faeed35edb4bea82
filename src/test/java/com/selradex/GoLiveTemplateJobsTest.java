package com.selradex;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.annotation.Annotation;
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
import java.util.Objects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The live templates that the code starts by id, from the registered template file: completion items in a test file,
 * a template by its key, go.mod keywords, literals without an expected type, and the fix that adds a missing field to a
 * struct.
 */
class GoLiveTemplateJobsTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static Path ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    ourApp = ourDir.resolve("app");
    // a GOROOT with the package that a test function's template imports
    ourProject = GoTestProject.openApp(ourDir, Map.of("testing/testing.go", "package testing\n\ntype T struct{}\n"));
  }

  private static PsiFile psi(Editor editor) {
    return read(() -> PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()));
  }

  /** The text after the item of the registered Go contributors shown with that tail text is chosen at the caret mark. */
  private static String choose(String name, String marked, String tail) throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, name, marked);
    PsiFile file = psi(editor);
    int offset = marked.indexOf('|');
    int start = offset;
    while (Character.isLetter(marked.charAt(start - 1))) start--;
    String prefix = marked.substring(start, offset);
    List<LookupElement> items = new ArrayList<>();
    read(() -> {
      PsiElement position = PsiFileFactory.getInstance(ourProject).createFileFromText(name, GoLanguage.INSTANCE, marked.replace("|", "dummyName"))
        .findElementAt(offset);
      CompletionParameters parameters = new CompletionParameters(position, file, CompletionType.BASIC, offset, 1, editor);
      CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(prefix), CompletionSorter.emptySorter(),
                                                           r -> items.add(r.getLookupElement()));
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.completion.contributor")) {
        if ("go".equals(extension.getAttribute("language"))) ((CompletionContributor)extension.getInstance()).fillCompletionVariants(parameters, result);
      }
      return null;
    });
    LookupElement item = items.stream().filter(i -> tail.equals(tailText(i))).findFirst().orElseThrow();
    OffsetMap offsets = new OffsetMap(editor.getDocument());
    offsets.addOffset(CompletionInitializationContext.START_OFFSET, start);
    offsets.addOffset(InsertionContext.TAIL_OFFSET, offset);
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(
      ourProject, () -> item.handleInsert(new InsertionContext(offsets, '\n', new LookupElement[]{item}, file, editor, false))));
    return editor.getDocument().getText();
  }

  private static String tailText(LookupElement item) {
    String[] tail = {null};
    item.renderElement(new LookupElementPresentation() {
      @Override
      public void setTailText(String text, boolean grayed) {
        tail[0] = text;
      }
    });
    return tail[0];
  }

  @Test
  void testFunctionItemInTestFile() throws Exception {
    assertEquals("package app\n\nimport \"testing\"\n\nfunc Test(t *testing.T) {\n\t\n}\n",
                 choose("sum_test.go", "package app\n\nfunc|\n", " Test"));
  }

  @Test
  void benchmarkByItsKey() throws Exception {
    // its key typed in a test file: the completion list offers the template, which puts in the function and its import
    assertEquals("package app\n\nimport \"testing\"\n\nfunc BenchmarkName(b *testing.B) {\n\t\n}\n",
                 GoTestProject.completeByAction(GoTestProject.openMarked(ourProject, ourApp, "key_test.go", "package app\n\nbench|\n")));
  }

  @Test
  void goModKeyword() throws Exception {
    assertEquals("module example.com/app\n\ngo 1.19\n\nrequire (\n\t\n)\n",
                 GoTestProject.completeByAction(GoTestProject.openMarked(ourProject, ourApp, "go.mod", "module example.com/app\n\ngo 1.19\n\nreq|\n")));
  }

  @Test
  void literalWithoutExpectedType() throws Exception {
    assertEquals("package app\n\nfunc f() {\n\tx := struct{}{}\n\t_ = x\n}\n",
                 GoTestProject.completeByAction(GoTestProject.openMarked(ourProject, ourApp, "lit.go", "package app\n\nfunc f() {\n\tx := stru|\n\t_ = x\n}\n")));
  }

  /** The text after Tab typed at the caret mark of the file. */
  private static String tab(String name, String marked) throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, name, marked);
    ApplicationManager.getApplication().invokeAndWait(
      () -> TypedAction.getInstance().actionPerformed(editor, '\t', EditorUtil.getEditorDataContext(editor)));
    return editor.getDocument().getText();
  }

  /** The keys of the live templates that apply at the caret mark of the file. */
  private static List<String> keys(String name, String marked) throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, name, marked);
    return read(() -> TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(psi(editor), editor)).stream()
      .map(TemplateImpl::getKey).toList());
  }

  @Test
  void templatesWriteOnlyWhatBuilds() throws Exception {
    String compute = "package app\n\nfunc compute() (int, error) {\n\treturn 0, nil\n}\n\nfunc use() {\n\t%s\n}\n";
    // each result of the call gets a name
    assertEquals(String.format(compute, "i, err := compute()"), tab("var.go", String.format(compute, "compute().var|")));
    // at the end of a comment line and inside a function body no template expands: Tab is typed
    assertEquals("package app\n\n// bench\t\n", tab("comment.go", "package app\n\n// bench|\n"));
    assertEquals("package app\n\nfunc f() {\n\tmeth\t\n}\n", tab("body.go", "package app\n\nfunc f() {\n\tmeth|\n}\n"));
    // the declaration templates apply at the top level
    assertEquals(List.of("meth", "test", "bench", "fuzz"), keys("top.go", "package app\n\n|\n"));
  }

  /** The text after the annotators' fix "Create field 'Age'" ran in an editor of the file. */
  private static String createAge(String name, String text) throws Exception {
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, name, text);
    PsiFile file = psi(editor);
    IntentionAction fix = null;
    for (Annotation annotation : GoTestProject.annotations(file, false)) {
      for (IntentionAction action : annotation.getQuickFixes()) if (action.getText().equals("Create field 'Age'")) fix = action;
    }
    IntentionAction create = Objects.requireNonNull(fix);
    ApplicationManager.getApplication().invokeAndWait(
      () -> WriteCommandAction.runWriteCommandAction(ourProject, () -> create.invoke(ourProject, editor, file)));
    return editor.getDocument().getText();
  }

  @Test
  void createFieldFromAnnotator() throws Exception {
    String text = "package app\n\ntype Person struct {\n\tName string\n}\n\nfunc age(p Person) int {\n\treturn p.Age\n}\n";
    assertEquals(text.replace("\tName string\n", "\tName string\n\tAge  int\n"), createAge("person.go", text));
  }

  @Test
  void createFieldFromStructLiteralKey() throws Exception {
    String text = "package app\n\ntype Worker struct {\n\tName string\n}\n\nvar w = Worker{Age: 3}\n";
    assertEquals(text.replace("\tName string\n", "\tName string\n\tAge  int\n"), createAge("worker.go", text));
  }
}
