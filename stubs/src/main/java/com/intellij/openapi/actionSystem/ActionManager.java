// Stand-in for the host: ActionManager, the registered actions by id.
package com.intellij.openapi.actionSystem;

import com.intellij.codeInsight.actions.LanguageHandlerAction;
import com.intellij.codeInsight.actions.ReformatCodeAction;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.actions.CodeCompletionAction;
import com.intellij.codeInsight.daemon.impl.actions.GotoNextErrorAction;
import com.intellij.codeInsight.documentation.actions.ExternalJavaDocAction;
import com.intellij.codeInsight.generation.actions.CommentByBlockCommentAction;
import com.intellij.codeInsight.generation.actions.CommentByLineCommentAction;
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.lookup.impl.actions.ChooseItemAction;
import com.intellij.codeInsight.navigation.actions.GotoImplementationAction;
import com.intellij.execution.actions.RunContextAction;
import com.intellij.execution.actions.RunSelectedConfigurationAction;
import com.intellij.execution.actions.StopAction;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.ide.actions.ActivateToolWindowAction;
import com.intellij.ide.actions.SearchEverywhereAction;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.editor.actions.AddCaretPerSelectedLineAction;
import com.intellij.openapi.editor.actions.BackspaceAction;
import com.intellij.openapi.editor.actions.CopyAction;
import com.intellij.openapi.editor.actions.DeleteLineAction;
import com.intellij.openapi.editor.actions.EnterAction;
import com.intellij.openapi.editor.actions.EscapeAction;
import com.intellij.openapi.editor.actions.MoveCaretLineAction;
import com.intellij.openapi.editor.actions.PasteAction;
import com.intellij.openapi.editor.actions.ToggleCaseAction;
import com.intellij.refactoring.actions.InlineAction;
import com.intellij.refactoring.actions.LanguageRefactoringAction;
import com.intellij.refactoring.actions.MoveAction;
import com.intellij.refactoring.actions.RefactoringQuickListPopupAction;
import com.intellij.refactoring.actions.RenameElementAction;
import com.intellij.xdebugger.impl.actions.ToggleLineBreakpointAction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The host registers the descriptor's actions here ({@link #registerAction}), next to its own actions that the plug-in names. */
public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();

  /**
   * Only the ids registered here and through registerAction exist, so getAction gives null for any
   * other id the host would know. The host loads its built-in actions from its own descriptors
   * instead.
   */
  private ActionManager() {
    registerAction("CodeCompletion", new CodeCompletionAction());
    registerAction("SmartTypeCompletion", new CodeCompletionAction(CompletionType.SMART));
    registerAction("GotoImplementation", new GotoImplementationAction());
    registerAction("GotoSuperMethod", new LanguageHandlerAction("com.intellij.codeInsight.gotoSuper"));
    registerAction("ImplementMethods", new LanguageHandlerAction("com.intellij.codeInsight.implementMethod"));
    registerAction("ActivateLearnToolWindow", new ActivateToolWindowAction("Learn"));
    registerAction("RunClass", new RunContextAction(DefaultRunExecutor.getRunExecutorInstance()));
    registerAction("DebugClass", new RunContextAction(DefaultDebugExecutor.getDebugExecutorInstance()));
    registerAction("Debug", new RunSelectedConfigurationAction(DefaultDebugExecutor.getDebugExecutorInstance()));
    registerAction("Stop", new StopAction());
    registerAction("ToggleLineBreakpoint", new ToggleLineBreakpointAction());
    registerAction("ActivateProjectToolWindow", new ActivateToolWindowAction("Project"));
    registerAction("ShowIntentionActions", new ShowIntentionActionsAction());
    registerAction("EditorEscape", new EscapeAction());
    registerAction("SearchEverywhere", new SearchEverywhereAction());
    registerAction("EditorToggleCase", new ToggleCaseAction());
    registerAction("EditorChooseLookupItem", new ChooseItemAction());
    registerAction("EditorDown", new MoveCaretLineAction(1));
    registerAction("EditorUp", new MoveCaretLineAction(-1));
    registerAction("CommentByLineComment", new CommentByLineCommentAction());
    registerAction("CommentByBlockComment", new CommentByBlockCommentAction());
    registerAction("ReformatCode", new ReformatCodeAction());
    registerAction("EditorCopy", new CopyAction());
    registerAction("EditorPaste", new PasteAction());
    registerAction("IntroduceVariable", new LanguageRefactoringAction("Introduce Variable...", RefactoringSupportProvider::getIntroduceVariableHandler));
    registerAction("ExtractMethod", new LanguageRefactoringAction("Extract Method...", RefactoringSupportProvider::getExtractMethodHandler));
    registerAction("IntroduceConstant", new LanguageRefactoringAction("Introduce Constant...", RefactoringSupportProvider::getIntroduceConstantHandler));
    registerAction("ChangeSignature", new LanguageRefactoringAction("Change Signature...", RefactoringSupportProvider::getChangeSignatureHandler));
    registerAction("ExtractInterface", new LanguageRefactoringAction("Extract Interface...", RefactoringSupportProvider::getExtractInterfaceHandler));
    registerAction("RenameElement", new RenameElementAction());
    registerAction("Inline", new InlineAction());
    registerAction("Move", new MoveAction());
    registerAction("GotoNextError", new GotoNextErrorAction());
    registerAction("EditorDeleteLine", new DeleteLineAction());
    registerAction("EditorBackSpace", new BackspaceAction());
    registerAction("EditorAddCaretPerSelectedLine", new AddCaretPerSelectedLineAction());
    registerAction("Refactorings.QuickListPopupAction", new RefactoringQuickListPopupAction());
    registerAction("ActivateProblemsViewToolWindow", new ActivateToolWindowAction("Problems View"));
    registerAction("EditorEnter", new EnterAction());
    registerAction("ExternalJavaDoc", new ExternalJavaDocAction());
  }

  /**
   * There is one static instance per loaded class, where the host gets the manager as an
   * application service.
   */
  public static @NotNull ActionManager getInstance() {
    return INSTANCE;
  }

  public void registerAction(@NotNull String actionId, @NotNull AnAction action) {
    // A second registration under an id silently replaces the first here, unlike the host, which
    // reports the id as already taken and keeps the first action.
    myActions.put(actionId, action);
  }

  public @Nullable AnAction getAction(@NotNull String actionId) {
    return myActions.get(actionId);
  }

  /** The ids of the registered actions that start with the prefix. */
  public @NotNull List<String> getActionIdList(@NotNull String idPrefix) {
    return myActions.keySet().stream().filter(id -> id.startsWith(idPrefix)).toList();
  }

  public @Nullable String getId(@NotNull AnAction action) {
    for (Map.Entry<String, AnAction> entry : myActions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  /** The first keyboard shortcut of the action, or null. */
  public @Nullable KeyboardShortcut getKeyboardShortcut(@NotNull String actionId) {
    AnAction action = getAction(actionId);
    if (action == null) return null;
    // Any keyboard shortcut is taken here, including one with a second keystroke, while the host
    // returns only single-keystroke ones.
    for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) return (KeyboardShortcut)shortcut;
    }
    return null;
  }
}
