/*
 * Generates stub methods on a Go type for an interface the user picks. invoke first looks for a
 * suitable type at the caret; if none is found it offers the file's valid types, plus a "create
 * type" entry, in a popup. It then shows a name-search popup of accessible interfaces the type
 * does not already implement. When that popup closes with OK, generateTemplate builds a live
 * template with one panicking stub per missing method and starts it after the anchor declaration.
 * The open name popup is stored in the project's user data, and test-mode flags skip the popup and
 * select the interface directly.
 */
package com.selradex.refactor;

import com.selradex.GoTypes;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.go.GoGotoSuperHandler;
import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoTypeContributor;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoUtil;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.ide.util.gotoByName.DefaultChooseByNameItemProvider;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.Processors;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FindSymbolParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImplementMethodsHandler implements LanguageCodeInsightActionHandler {
  /**
   * Template variable for the receiver's parameter name; the first stub defines it and later stubs
   * repeat it.
   */
  private static final String RECEIVER_NAME_VARIABLE = "RECEIVER_NAME";
  /**
   * Template variable for the receiver type; when no type exists it also names the generated
   * struct.
   */
  private static final String RECEIVER_VARIABLE = "RECEIVER";

  @Override
  public boolean isValidFor(@NotNull Editor editor, PsiFile file) {
    return file instanceof GoFile;
  }

  /**
   * Accepts only a non-null spec that is declared outside any block, is not an alias (its spec
   * type has no '=' token) and is not an interface.
   */
  public static boolean isValidTypeSpec(@Nullable GoTypeSpec typeSpec) {
    if (typeSpec == null) return false;
    if (PsiTreeUtil.getParentOfType(typeSpec, GoBlock.class) != null) return false;
    GoSpecType type = typeSpec.getSpecType();
    if (type.getAssign() != null) return false;
    return !GoTypeUtil.isInterface(typeSpec);
  }

  @Nullable
  private static GoTypeSpec findTypeSpec(@NotNull Editor editor, @NotNull PsiFile file) {
    Caret caret = editor.getCaretModel().getPrimaryCaret();
    int offset = caret.getOffset();
    PsiElement at = file.findElementAt(offset);
    at = at instanceof PsiWhiteSpace || (at == null && offset > 0) ? file.findElementAt(offset - 1) : at;// on whitespace or past the end, use the preceding element
    GoTypeSpec typeSpec = PsiTreeUtil.getParentOfType(at, GoTypeSpec.class);
    if (typeSpec != null) {
      return typeSpec;
    }
    GoTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(at, GoTypeDeclaration.class);
    if (typeDeclaration != null) {
      List<GoTypeSpec> specList = typeDeclaration.getTypeSpecList();
      // A grouped declaration with several specs is ambiguous, so the lookup falls through to the
      // type-reference case.
      if (specList.size() == 1) return specList.get(0);
    }
    GoType type = PsiTreeUtil.getParentOfType(at, GoType.class);
    if (type != null) {
      // tryCast yields null when the reference resolves to something other than a type spec.
      return ObjectUtils.tryCast(type.contextlessResolve(), GoTypeSpec.class);
    }
    return null;

  }

  @Override
  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file) {
    if (!(file instanceof GoFile)) return;
    GoTypeSpec typeSpecToGenerate = findTypeSpec(editor, file);

    // A valid type at the caret skips the chooser; its top-level declaration becomes the anchor,
    // so the stubs are inserted right after it.
    if (isValidTypeSpec(typeSpecToGenerate)) {
      invoke(project, editor, file, typeSpecToGenerate, GoPsiImplUtil.getTopLevelDeclaration(typeSpecToGenerate));
      return;
    }

    StreamEx<NavigatablePsiElement> validTypeSpecs = selectValidTypeSpecs((GoFile)file);
    // The "create type" entry goes first in the list; in unit tests it is added only when
    // ADD_CREATE_TYPE_ITEM_IN_TESTS is set.
    if (!ApplicationManager.getApplication().isUnitTestMode() || TestModeFlags.is(ADD_CREATE_TYPE_ITEM_IN_TESTS)) {
      validTypeSpecs = validTypeSpecs.prepend(new CreateTypeFakePsiElement(file));
    }

    NavigatablePsiElement[] elements = validTypeSpecs.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
    JBPopup popup = PsiElementListNavigator.navigateOrCreatePopup(
      elements, CodeInsightBundle.message("choose.type.popup.title"), null, GoGotoUtil.DEFAULT_RENDERER,
      ApplicationManager.getApplication().isUnitTestMode() ? null : new DummyBackgroundUpdaterTask(),
      chosen -> {
        NavigatablePsiElement[] objects = (NavigatablePsiElement[])chosen;
        // Only a single chosen element triggers generation; a chosen type spec gets a null anchor,
        // so calcOffset falls back to the caret.
        if (objects.length == 1) {
          Object object = objects[0];
          if (object instanceof GoTypeSpec) {
            invoke(project, editor, file, (GoTypeSpec)object, null);
          }
          else if (object instanceof CreateTypeFakePsiElement) {
            // A null type spec makes prepareTemplate emit a new struct declaration before the
            // stubs.
            invoke(project, editor, file, null, null);
          }
        }
      });

    // The navigator can return null, in which case there is no popup to show.
    if (popup != null) {
      popup.showInBestPositionFor(editor);
    }
  }

  private static StreamEx<NavigatablePsiElement> selectValidTypeSpecs(@NotNull GoFile file) {
    // Keeps only the file's valid type specs that are also navigable elements, so they can be
    // listed in the chooser.
    return StreamEx.of(file.getTypes()).filter(GoImplementMethodsHandler::isValidTypeSpec).select(NavigatablePsiElement.class);
  }

  private static void invoke(@NotNull final Project project,
                             @NotNull final Editor editor,
                             @NotNull final PsiFile file,
                             @Nullable GoTypeSpec typeSpecToGenerate,
                             @Nullable GoTopLevelDeclaration anchor) {
    GoTypeContributor contributor = new MyGoTypeContributor(file, typeSpecToGenerate);
    final GoTypeContributorsBasedGotoByModel model =
      new GoTypeContributorsBasedGotoByModel(project, contributor, GoBundle.message("go.refactoring.implement.methods.prompt"));
    // Closes any name popup already registered on the project and passes it to the new popup as
    // its predecessor.
    ChooseByNamePopup oldPopup = project.getUserData(ChooseByNamePopup.CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY);
    if (oldPopup != null) {
      oldPopup.close(false);
    }
    // Commits pending edits so the PSI searched by the contributor and the template matches the
    // editor text.
    PsiDocumentManager.getInstance(project).commitAllDocuments();

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // In unit tests, an interface supplied through TESTING_INTERFACE_TO_IMPLEMENT replaces the
      // interactive popup.
      GoTypeSpec testingInterfaceToImplement = TestModeFlags.get(TESTING_INTERFACE_TO_IMPLEMENT);
      if (testingInterfaceToImplement != null) {
        generateTemplate((GoFile)file, editor, typeSpecToGenerate, testingInterfaceToImplement, anchor);
        return;
      }
    }
    ChooseByNameItemProvider provider = new DefaultChooseByNameItemProvider(file);
    final MyChooseByNamePopup popup = new MyChooseByNamePopup(project, model, provider, oldPopup);
    // Registers the popup so a later invocation finds and closes it.
    project.putUserData(ChooseByNamePopup.CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY, popup);

    popup.setCheckBoxShortcut(ActionManager.getInstance().getAction("ImplementMethods").getShortcutSet());
    popup.setSearchInAnyPlace(true);
    // elementChosen does nothing; all work happens in onClose, after the popup reports how it was
    // closed.
    popup.invoke(new ChooseByNamePopupComponent.Callback() {
      @Override
      public void elementChosen(Object element) {
      }

      @Override
      public void onClose() {
        // The model is disposed on every close, including cancel, before the outcome is checked.
        Disposer.dispose(model);
        // myClosedCorrectly is true only after close(true), so a cancelled popup generates
        // nothing.
        if (!popup.myClosedCorrectly) {
          return;
        }
        Object chosenElement = popup.getChosenElement();
        if (!(chosenElement instanceof GoTypeSpec) || project.isDisposed()) {
          return;
        }
        // Generation waits until focus settles, so the template starts once the editor has focus
        // again after the popup closes.
        IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(
          () -> generateTemplate((GoFile)file, editor, typeSpecToGenerate, (GoTypeSpec)chosenElement, anchor));
      }
    }, ModalityState.current(), true);
  }

  public static void generateTemplate(@NotNull GoFile currentFile,
                                      @NotNull Editor editor,
                                      @Nullable GoTypeSpec typeSpecToGenerate,
                                      @NotNull GoTypeSpec interfaceToImplement,
                                      @Nullable GoTopLevelDeclaration anchor) {
    // Stubs go into the file of the type being extended; without a type they go into the current
    // file.
    GoFile targetFile = ObjectUtils.doIfNotNull(typeSpecToGenerate, it -> ((GoNamedElement)it).getContainingFile());
    GoFile file = ObjectUtils.notNull(targetFile, currentFile);
    // When the target file differs from the current one, an editor is opened for it, and a null
    // editor ends the call at the next check.
    editor = file.equals(currentFile) ? editor : GoRefactoringUtil.openEditorForRefactoring(file);
    Project project = file.getProject();
    if (!file.isValid() || editor == null || editor.isDisposed() || project.isDisposed()) return;
    String title = GoBundle.message("go.refactoring.implement.methods.preparing.template.progress.title");
    GoTemplate template =
      ActionUtil.underModalProgress(project, title, () -> prepareTemplate(typeSpecToGenerate, interfaceToImplement, file));
    int offset = calcOffset(editor, anchor, file);
    template.startTemplate(editor, offset, GoBundle.message("go.refactoring.implement.methods.command", interfaceToImplement.getName()), null);
  }

  @NotNull
  private static GoTemplate prepareTemplate(@Nullable GoTypeSpec typeSpecToGenerate,
                                            @NotNull GoTypeSpec interfaceToImplement,
                                            @NotNull GoFile file) {
    // For a type with Read already and an interface with Read and Close, the text is "\n" followed
    // by one func stub for Close; without a type, "\n\ntype RECEIVER struct{}\n" comes first.
    GoTemplate template = new GoTemplate(file);
    template.addTextSegment("\n");
    boolean firstMethod = true;
    if (typeSpecToGenerate == null) {
      template.addTextSegment("\ntype ");
      template.addPrimaryVariable(RECEIVER_VARIABLE);
      template.addTextSegment(" struct{}\n");
      // The struct declaration has already introduced RECEIVER, so every stub takes the secondary
      // receiver form.
      firstMethod = false;
    }
    List<GoNamedSignatureOwner>
      existingMethods = typeSpecToGenerate != null ? typeSpecToGenerate.getAllMethods() : ContainerUtil.emptyList();
    String todoComment = getTodoComment(file);
    for (GoNamedSignatureOwner m : interfaceToImplement.getAllMethods()) {
      String methodName = m.getName();
      GoSignature signature = m.getSignature();
      // Methods missing a name or signature, or already present on the type, produce no stub.
      if (methodName == null || signature == null || isAlreadyImplemented(m, existingMethods)) continue;
      template.addTextSegment("\nfunc ");
      if (firstMethod) {
        // Only the first stub defines the receiver variables; later stubs mirror them, so edits to
        // the first receiver propagate.
        template.setupMethodReceiver(typeSpecToGenerate, RECEIVER_NAME_VARIABLE, RECEIVER_VARIABLE, false);
      }
      else {
        template.setupSecondaryMethodReceiver(RECEIVER_NAME_VARIABLE, RECEIVER_VARIABLE);
      }
      template.addTextSegment(methodName);
      template.setupSignature(signature, false);

      template.addTextSegment(" {\n\t");
      if (firstMethod) {
        // The template's end position sits in the first stub's body, so the caret lands there when
        // the template finishes.
        template.addEndVariable();
      }
      template.addTextSegment(todoComment + "panic(\"implement me\")\n}\n");
      firstMethod = false;
    }
    return template;
  }

  @NotNull
  private static String getTodoComment(@NotNull GoFile file) {
    boolean addLeadingSpace = CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class).ADD_LEADING_SPACE_TO_COMMENTS;
    return "//" + (addLeadingSpace ? " " : "") + "TODO implement me\n";
  }

  /**
   * Without an anchor, the top-level declaration at the caret serves as one; if the caret is
   * outside any declaration, the raw caret offset is used.
   */
  private static int calcOffset(@NotNull Editor editor, @Nullable PsiElement anchor, @NotNull GoFile file) {
    if (anchor == null) {
      int offset = editor.getCaretModel().getOffset();
      GoTopLevelDeclaration top = GoPsiImplUtil.getTopLevelDeclaration(file.findElementAt(offset));
      if (top == null) {
        return offset;
      }
      anchor = top;
    }
    PsiElement next = PsiTreeUtil.nextVisibleLeaf(anchor);
    final PsiElement target;
    // An explicit semicolon after the anchor belongs to the declaration, so insertion starts after
    // it.
    if (next instanceof LeafPsiElement && ((LeafPsiElement)next).getElementType() == GoTypes.SEMICOLON) {
      target = next;
    }
    else {
      // Otherwise insertion follows the last trailing comment of the anchor, or the anchor itself
      // when it has none.
      List<PsiComment> comments = GoDocumentationProvider.getAfterComments(anchor);
      PsiComment lastComment = ContainerUtil.getLastItem(comments);
      target = lastComment != null ? lastComment : anchor;
    }
    return target.getTextRange().getEndOffset();
  }

  private static boolean isAlreadyImplemented(@NotNull GoNamedSignatureOwner m, @NotNull List<GoNamedSignatureOwner> existingMethod) {
    // A match needs both the same name and an identical signature, so a same-named method with a
    // different signature still gets a stub.
    return existingMethod.stream()
      .anyMatch(em -> Objects.equals(em.getName(), m.getName()) && GoTypeUtil.areSignaturesIdentical(m, em, true));
  }

  @Override
  public boolean startInWriteAction() {
    // The handler shows popups and runs a modal progress before any edit, so it does not start
    // inside a write action.
    return false;
  }

  /**
   * Test-only key; when it is set, the interactive interface chooser is bypassed with this
   * interface.
   */
  public static final Key<GoTypeSpec> TESTING_INTERFACE_TO_IMPLEMENT = Key.create("GoImplementMethodsHandler.TESTING_INTERFACE_TO_IMPLEMENT");

  /**
   * Test-only flag that adds the "create type" entry to the chooser in unit tests.
   */
  final static Key<Boolean> ADD_CREATE_TYPE_ITEM_IN_TESTS = Key.create("GoImplementMethodsHandler.ADD_CREATE_TYPE_ITEM_IN_TESTS");

  /**
   * Passed to the type chooser outside unit tests; its caption is always null.
   */
  private static final class DummyBackgroundUpdaterTask extends BackgroundUpdaterTask {
    private DummyBackgroundUpdaterTask() {
      super(null, GoBundle.message("go.refactoring.implement.methods.dummy.background.updater.task.title"), null);
    }

    @Override
    public String getCaption(int size) {
      return null;
    }
  }

  /**
   * Chooser entry standing for a type that does not exist yet; picking it runs generation with a
   * null type spec.
   */
  private static final class CreateTypeFakePsiElement extends RenameableFakePsiElement {
    private CreateTypeFakePsiElement(@NotNull PsiFile file) {
      super(file);
    }

    @Override
    public String getName() {
      return GoBundle.message("go.refactoring.implement.methods.create.type.name");
    }

    @Override
    public String getTypeName() {
      return getName();
    }

    @NotNull
    @Override
    public Icon getIcon() {
      return AllIcons.Actions.IntentionBulb;
    }
  }

  private static class MyGoTypeContributor extends GoTypeContributor implements Disposable {

    /**
     * Computed lazily on the first search and then reused for the contributor's lifetime.
     */
    private Set<GoTypeSpec> myAlreadyImplementedTypes;

    @NotNull
    Set<GoTypeSpec> getAlreadyImplementedTypes() {
      if (myAlreadyImplementedTypes == null) {
        Set<GoTypeSpec> set = new HashSet<>();
        if (myGenerate != null) {
          // The super search collects the interfaces myGenerate already implements; with no target
          // type the set stays empty and no interface is excluded.
          GoGotoSuperHandler.SUPER_SEARCH.execute(GoGotoUtil.param(myGenerate), Processors.cancelableCollectProcessor(set));
        }
        myAlreadyImplementedTypes = set;
      }

      return myAlreadyImplementedTypes;
    }

    private PsiFile myFile;

    private GoTypeSpec myGenerate;

    MyGoTypeContributor(@NotNull PsiFile file, @Nullable GoTypeSpec typeSpecToGenerate) {
      myFile = file;
      myGenerate = typeSpecToGenerate;
    }

    @Override
    public void processElementsWithName(@NotNull String s,
                                        @NotNull Processor<? super NavigationItem> processor,
                                        @NotNull FindSymbolParameters parameters) {
      Set<GoTypeSpec> alreadyImplementedTypes = getAlreadyImplementedTypes();
      // Passes on only interface type specs that are not already implemented and are either public
      // or directly accessible from myFile.
      super.processElementsWithName(s, new FilteringProcessor<>(item -> {
        if (!(item instanceof GoTypeSpec)) {
          return false;
        }
        if (alreadyImplementedTypes.contains(item)) {
          return false;
        }
        GoTypeSpec typeSpec = (GoTypeSpec)item;
        if (!typeSpec.isPublic() && !GoUtil.isDirectlyAccessible(typeSpec.getContainingFile(), myFile)) {
          return false;
        }
        return GoTypeUtil.isInterface(typeSpec);
      }, processor), parameters);
    }

    /**
     * Drops the file, type and cached set once the model is disposed when the popup closes.
     */
    @Override
    public void dispose() {
      myFile = null;
      myGenerate = null;
      if (myAlreadyImplementedTypes != null) {
        myAlreadyImplementedTypes.clear();
      }
      myAlreadyImplementedTypes = null;
    }
  }

  private static final class MyChooseByNamePopup extends ChooseByNamePopup {
    /**
     * True only when the last close happened with isOk while the popup was not yet disposed.
     */
    private boolean myClosedCorrectly;

    private MyChooseByNamePopup(@Nullable Project project,
                                @NotNull ChooseByNameModel model,
                                @NotNull ChooseByNameItemProvider provider,
                                @Nullable ChooseByNamePopup oldPopup) {
      super(project, model, provider, oldPopup, null, false, 0);
    }

    @Override
    public void close(boolean isOk) {
      // A close after disposal leaves the recorded outcome unchanged.
      if (!checkDisposed()) myClosedCorrectly = isOk;
      super.close(isOk);
    }
  }
}
