/*
 * Checks several editing features against one project opened once for the whole class: template
 * insertion, the rename and move dialogs, the registered in-place rename handler, a suggested
 * rename, and the introduce type and introduce variable refactorings. Each test opens its own file
 * name through openMarked, where a bar in the text marks the caret and is removed from the file.
 * Dialogs run without a screen. Their fields and protected or private members are reached by
 * reflection through field and doValidate, and clickOk runs the OK action on the event thread, so
 * the dialog's own check decides whether it closes. Since the project is shared, every test uses a
 * different file name.
 */
package com.selradex;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.rename.RenameHandlerRegistry;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;
import com.selradex.psi.GoFunctionDeclaration;
import java.util.LinkedHashSet;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameDialog;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.RecentsManager;
import com.selradex.completion.GoKeywordCompletionProvider;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.refactor.ui.GoRefactoringDialogWithDeclarations;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.selradex.GoTestProject.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Template variables computed on the text put in, the rename dialog's check of the name, a dialog kept at cancelled conflicts. */
class GoTemplateRenameJobsTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;
  private static Path ourApp;

  @BeforeAll
  static void setUp() throws Exception {
    ourApp = ourDir.resolve("app");
    // The SDK gets a testing package, which the test-function template imports.
    ourProject = GoTestProject.openApp(ourDir, Map.of("testing/testing.go", "package testing\n\ntype T struct{}\n"));
  }

  private static PsiFile psi(Editor editor) {
    return read(() -> PsiDocumentManager.getInstance(ourProject).getPsiFile(editor.getDocument()));
  }

  /** The value of the field that the class declares. */
  private static Object field(Class<?> declaring, Object object, String name) throws ReflectiveOperationException {
    // getDeclaredField searches only the given class and not its superclasses, which is why
    // callers pass the class that declares the field.
    Field field = declaring.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }

  /** Clicks the dialog's OK button (its validation, then its action), on the event thread. */
  private static void clickOk(DialogWrapper dialog) throws ReflectiveOperationException {
    // Running DialogWrapper's own OK action, instead of closing the dialog, goes through its
    // validation first; an invalid name leaves the dialog open.
    Action ok = (Action)field(DialogWrapper.class, dialog, "myOKAction");
    ApplicationManager.getApplication().invokeAndWait(() -> ok.actionPerformed(new ActionEvent(dialog, 0, "OK")));
  }

  @Test
  void testTemplateAtTheEndOfAFileWithoutFinalNewline() throws Exception {
    // what the "func Test" item of a test file does: the typed "func" replaced by the template
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "end_test.go", "package app\n\nfunc|");
    // The offsets are 13 for the start, after "package app\n\n", and 17 for the tail, the end of
    // "func"; 17 is also the end of the text, so the replaced range ends the file.
    OffsetMap offsets = new OffsetMap(editor.getDocument());
    offsets.addOffset(CompletionInitializationContext.START_OFFSET, "package app\n\n".length());
    offsets.addOffset(InsertionContext.TAIL_OFFSET, "package app\n\nfunc".length());
    // '\n' is the completion character, and no lookup items are passed.
    InsertionContext context = new InsertionContext(offsets, '\n', new LookupElement[0], psi(editor), editor, false);
    // The handler edits the document, so it runs inside a write command on the event thread.
    ApplicationManager.getApplication().invokeAndWait(() -> WriteCommandAction.runWriteCommandAction(
      ourProject, () -> GoKeywordCompletionProvider.runTemplateBasedInsertHandler("go_lang_test", context)));
    // The import is added, "func" becomes the test function, and no newline is added after the
    // closing brace.
    assertEquals("package app\n\nimport \"testing\"\n\nfunc Test(t *testing.T) {\n\t\n}", editor.getDocument().getText());
  }

  @Test
  void renameDialogRefusesWhatTheNamesValidatorRefuses() throws Exception {
    String text = "package app\n\nfunc f() {\n\tfoo_bar := 1\n\t_ = foo_bar\n}\n";
    PsiFile file = psi(GoTestProject.openMarked(ourProject, ourApp, "rename.go", text));
    PsiElement variable = read(() -> PsiTreeUtil.findChildOfType(file, GoVarDefinition.class));
    AtomicReference<RenameDialog> dialog = new AtomicReference<>();
    // The dialog is a Swing component, so it is built on the event thread.
    ApplicationManager.getApplication().invokeAndWait(() -> dialog.set(new RenameDialog(ourProject, variable)));
    // The dialog's preferred focused component is the name field, which the test types into.
    JTextField name = (JTextField)dialog.get().getPreferredFocusedComponent();
    ApplicationManager.getApplication().invokeAndWait(() -> name.setText("9lives"));
    // doValidate is protected in DialogWrapper, so it is opened by reflection to read the message
    // that the validator gives.
    Method validate = DialogWrapper.class.getDeclaredMethod("doValidate");
    validate.setAccessible(true);
    // "9lives" starts with a digit, and the dialog reports it as an identifier that is not valid.
    assertEquals("'9lives' is not a valid identifier", ((ValidationInfo)validate.invoke(dialog.get())).message);
    clickOk(dialog.get());
    // The OK action was refused, so the dialog is not closed as OK and the file still holds
    // foo_bar.
    assertFalse(dialog.get().isOK());
    assertEquals(text, read(file::getText));
    ApplicationManager.getApplication().invokeAndWait(() -> name.setText("lives"));
    clickOk(dialog.get());
    // A valid name passes the same check; the dialog closes as OK and both foo_bar occurrences are
    // renamed.
    assertTrue(dialog.get().isOK());
    assertEquals(text.replace("foo_bar", "lives"), read(file::getText));
  }

  @Test
  void moveCancelledAtItsConflictsReturnsToItsDialog() throws Exception {
    // the type moves, its method stays: a conflict; without a screen the conflicts dialog closes as cancelled
    String text = "package app\n\ntype Kind int\n\nfunc (k Kind) Name() string {\n\treturn \"\"\n}\n";
    PsiFile file = psi(GoTestProject.openMarked(ourProject, ourApp, "kind.go", text));
    PsiElement type = read(() -> PsiTreeUtil.findChildOfType(file, GoTypeDeclaration.class));
    // The dialog class is loaded by name, and its declared constructor, taking the declarations
    // and the project, is opened with setAccessible.
    Constructor<?> constructor =
      Class.forName("com.selradex.refactor.move.GoMoveDeclarationDialog").getDeclaredConstructor(Collection.class, Project.class);
    constructor.setAccessible(true);
    AtomicReference<GoRefactoringDialogWithDeclarations<?>> dialog = new AtomicReference<>();
    ApplicationManager.getApplication().invokeAndWait(() -> {
      try {
        // newInstance throws checked exceptions, which the runnable cannot pass on, so they are
        // rethrown as AssertionError.
        dialog.set((GoRefactoringDialogWithDeclarations<?>)constructor.newInstance(List.of(type), ourProject));
      }
      catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    });
    // the target typed in: a new folder, its file and package
    ApplicationManager.getApplication().invokeAndWait(
      () -> ((JTextField)dialog.get().getPreferredFocusedComponent()).setText(ourApp.resolveSibling("kinds").toString()));
    // Both private text fields of the base dialog get "kinds", the new file's name and its
    // package.
    for (String name : List.of("myFileTextField", "myPackageTextField")) {
      EditorTextField field = (EditorTextField)field(GoRefactoringDialogWithDeclarations.class, dialog.get(), name);
      ApplicationManager.getApplication().invokeAndWait(() -> field.setText("kinds"));
    }
    clickOk(dialog.get());
    // the target was taken (it is remembered) and the refactoring ran, stopped at its conflicts: the dialog stays open
    assertEquals(List.of(ourApp.resolveSibling("kinds").toString()),
                 RecentsManager.getInstance(ourProject).getRecentEntries("GoMoveDeclarationDialog.RECENT_KEY"));
    assertFalse(dialog.get().isOK());
    // The move did not happen, so kind.go still holds the type and its method.
    assertEquals(text, read(file::getText));
  }

  @Test
  void inPlaceRenameOfTheRegisteredHandlerGoesThroughItsProcessor() throws Exception {
    GoTestProject.write(ourApp, Map.of("shape.go", "package app\n\nfunc area(side int) int {\n\treturn side * side\n}\n"));
    // shape.go is written on disk and indexed before use.go is opened, so the calls in use.go
    // resolve to area.
    GoTestProject.index(ourProject, ourApp.resolve("shape.go"));
    String text = "package app\n\nvar big = ar|ea(2) + area(3)\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "use.go", text);
    GoTestProject.index(ourProject, ourApp.resolve("use.go"));
    PsiFile shape = read(() -> PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByIoFile(ourApp.resolve("shape.go").toFile())));
    PsiElement function = read(() -> PsiTreeUtil.findChildOfType(shape, GoFunctionDeclaration.class));
    // The data context answers PSI_ELEMENT with the function declared in shape.go and takes every
    // other key from the editor, where the caret sits inside a call to area.
    DataContext context = id -> CommonDataKeys.PSI_ELEMENT.is(id) ? function : EditorUtil.getEditorDataContext(editor).getData(id);
    // The cast checks that the registry picks the member in-place rename handler for this context.
    MemberInplaceRenameHandler handler = (MemberInplaceRenameHandler)read(() -> RenameHandlerRegistry.getInstance().getRenameHandler(context));
    // without a screen the handler's template ends at once with the name as it was; the test's own call then renames
    AtomicReference<MemberInplaceRenamer> renamer = new AtomicReference<>();
    ApplicationManager.getApplication().invokeAndWait(() -> renamer.set(handler.doRename(function, editor, context)));
    // The new name "square" is passed as the only name in the set.
    ApplicationManager.getApplication().invokeAndWait(() -> renamer.get().performInplaceRefactoring(new LinkedHashSet<>(List.of("square"))));
    // the rename runs after the template's command
    ApplicationManager.getApplication().invokeAndWait(() -> {});
    assertEquals("package app\n\nvar big = square(2) + square(3)\n", editor.getDocument().getText());
    // Both the calls in use.go and the declaration in shape.go carry the new name.
    assertEquals("package app\n\nfunc square(side int) int {\n\treturn side * side\n}\n", read(shape::getText));
  }

  @Test
  void typingBeforeADeclarationsNameOffersTheSuggestedRename() throws Exception {
    String text = "package app\n\nfunc |squareroot(n float64) float64 {\n\treturn n\n}\n\nvar root = squareroot(4)\n";
    // The caret sits just before the function's name, so typed letters become part of the name.
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "root.go", text);
    GoTestProject.index(ourProject, ourApp.resolve("root.go"));
    // Each letter goes through TypedAction on the event thread, as keyboard input would, turning
    // squareroot into getsquareroot.
    for (char c : "get".toCharArray()) {
      ApplicationManager.getApplication().invokeAndWait(
        () -> TypedAction.getInstance().actionPerformed(editor, c, EditorUtil.getEditorDataContext(editor)));
    }
    GoTestProject.perform(editor, "ShowIntentionActions");
    // the unused function's own fixes follow
    assertEquals(List.of("Rename 'squareroot' to 'getsquareroot'", "Export", "Delete function", "Rename _"), ShowIntentionActionsAction.getOpenList(editor));
    ApplicationManager.getApplication().invokeAndWait(() -> ShowIntentionActionsAction.choose(editor, "Rename 'squareroot' to 'getsquareroot'"));
    // Choosing it keeps the typed name and renames the call in var root to match.
    assertEquals(text.replace("|", "").replace("squareroot", "getsquareroot"), editor.getDocument().getText());
  }

  @Test
  void introduceTypeOfAStructFieldLeavesItsStructAligned() throws Exception {
    // the template replaces the field's start: its listener still finds the field and reformats the struct, as gofmt
    // lays it out, once the in-place name (without a screen its first name) is finished
    String text = "package app\n\ntype User struct {\n\tFirstName string `json:\"first_name\"`\n\tLocation  str|uct {\n"
                  + "\t\tCity string `json:\"city\"`\n\t} `json:\"location\"`\n\tAge   int      `json:\"age\"`\n\tUsers []string `json:\"users\"`\n}\n";
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "user.go", text);
    // The new type L is placed above User and holds the City field; User's columns are realigned,
    // so Location's type L lines up with the others.
    assertEquals("package app\n\ntype L struct {\n\tCity string `json:\"city\"`\n}\n\ntype User struct {\n"
                 + "\tFirstName string   `json:\"first_name\"`\n\tLocation  L        `json:\"location\"`\n"
                 + "\tAge       int      `json:\"age\"`\n\tUsers     []string `json:\"users\"`\n}\n",
                 GoTestProject.perform(editor, "GoIntroduceTypeAction"));
  }

  @Test
  void introduceVariableAtACaretTakesTheChoiceAndLeavesTheNameInPlace() throws Exception {
    // two expressions at the caret: without a screen the chooser takes the first, the innermost; the in-place name
    // then ends at once with the first suggested name
    Editor editor = GoTestProject.openMarked(ourProject, ourApp, "total.go", "package app\n\nfunc total(price, count int) int {\n\treturn price |* count + 1\n}\n");
    // price * count becomes i on a line of its own, and the + 1 stays in the return.
    assertEquals("package app\n\nfunc total(price, count int) int {\n\ti := price * count\n\treturn i + 1\n}\n",
                 GoTestProject.perform(editor, "IntroduceVariable"));
  }
}
