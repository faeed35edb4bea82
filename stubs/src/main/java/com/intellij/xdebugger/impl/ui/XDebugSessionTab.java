// Stand-in for the host: XDebugSessionTab, a debug session's view: its tabs (Debugger: frames and variables, Console, those the
// plug-in adds) under the process's toolbar; on a screen shown in the Debug tool window.
package com.intellij.xdebugger.impl.ui;

import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.LayoutAttractionPolicy;
import com.intellij.execution.ui.layout.impl.JBRunnerTabs;
import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerBundle;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XDebugSessionTab extends JPanel implements RunnerLayoutUi, RunnerLayoutUi.LayoutStateDefaults, DataProvider {
  private final XDebugSession mySession;
  private final JBRunnerTabs myTabs = new JBRunnerTabs();
  private final Map<Content, TabInfo> myInfos = new ConcurrentHashMap<>();
  private final Map<Content, JComponent> myToFocus = new ConcurrentHashMap<>();
  private final List<ContentManagerListener> myContentListeners = new CopyOnWriteArrayList<>();
  private final DefaultListModel<String> myFrames = new DefaultListModel<>();
  private final DefaultListModel<String> myVariables = new DefaultListModel<>();
  private final JList<String> myFramesList = new JList<>(myFrames);
  private Content myDebuggerContent;

  public XDebugSessionTab(@NotNull XDebugSession session) {
    super(new BorderLayout());
    mySession = session;
    add(myTabs);
  }

  /** The Debugger tab (frames and variables, selected) and the console's tab, under a toolbar of the process's actions. */
  public void init(@NotNull XDebugProcess process, @Nullable ExecutionConsole console) {
    JSplitPane frames = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(myFramesList), new JScrollPane(new JList<>(myVariables)));
    myDebuggerContent = createContent("FrameContent", frames, XDebuggerBundle.message("xdebugger.debugger.tab.title"), null, myFramesList);
    addContent(myDebuggerContent);
    if (console != null) {
      addContent(createContent("ConsoleContent", console.getComponent(), XDebuggerBundle.message("debugger.session.tab.console.content.name"),
                               null, null));
    }
    DefaultActionGroup left = new DefaultActionGroup();
    process.registerAdditionalActions(left, new DefaultActionGroup(), new DefaultActionGroup());
    add(toolbar(List.of(left.getChildren(null)), this), BorderLayout.NORTH);
  }

  /**
   * The session stopped at the frame: on a screen the Debugger tab lists the stack's frames and the frame's variables, and the
   * Debug window is activated with the focus in the frames.
   */
  public void paused(@Nullable XExecutionStack stack, @Nullable XStackFrame frame) {
    if (GraphicsEnvironment.isHeadless()) return;
    UIUtil.invokeLaterIfNeeded(() -> {
      myFrames.clear();
      myVariables.clear();
    });
    if (stack != null) {
      stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
        @Override
        public void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last) {
          for (XStackFrame stackFrame : stackFrames) {
            SimpleColoredComponent text = new SimpleColoredComponent();
            stackFrame.customizePresentation(text);
            UIUtil.invokeLaterIfNeeded(() -> myFrames.addElement(text.getText()));
          }
        }

        @Override
        public boolean isObsolete() {
          return false;
        }
      });
    }
    if (frame != null) frame.computeChildren(new VariablesNode());
    ToolWindowManager.getInstance(mySession.getProject()).getToolWindow(ToolWindowId.DEBUG)
      .activate(() -> selectAndFocus(myDebuggerContent, true, false));
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    return XDebugSession.DATA_KEY.is(dataId) ? mySession : CommonDataKeys.PROJECT.is(dataId) ? mySession.getProject() : null;
  }

  /**
   * contentId and icon are ignored here; in the platform's RunnerLayoutUi the id keys the
   * content's saved layout and the icon is shown on its tab.
   */
  @Override
  public @NotNull Content createContent(@NotNull String contentId, @NotNull JComponent component, @NotNull String displayName,
                                        @Nullable Icon icon, @Nullable JComponent toFocus) {
    Content content = new Content(component, displayName);
    if (toFocus != null) myToFocus.put(content, toFocus);
    return content;
  }

  /** Adds the content's tab, under a toolbar of the registered actions that only its component's data makes available, if any. */
  @Override
  public @NotNull Content addContent(@NotNull Content content) {
    TabInfo info = new TabInfo(content.getDisplayName());
    myInfos.put(content, info);
    UIUtil.invokeLaterIfNeeded(() -> {
      JPanel tab = new JPanel(new BorderLayout());
      tab.add(content.getComponent());
      if (content.getComponent() instanceof DataProvider) {
        DataContext own = DataManager.getInstance().getDataContext(content.getComponent());
        DataContext projectOnly = id -> CommonDataKeys.PROJECT.is(id) ? mySession.getProject() : null;
        List<AnAction> actions = ActionManager.getInstance().getActionIdList("").stream().map(ActionManager.getInstance()::getAction)
          .filter(action -> isShown(action, own) && !isShown(action, projectOnly)).toList();
        if (!actions.isEmpty()) tab.add(toolbar(actions, content.getComponent()), BorderLayout.NORTH);
      }
      myTabs.addTab(info, tab);
    });
    return content;
  }

  /**
   * Listeners here hear only the selectionChanged events that selectAndFocus sends; no
   * contentAdded or contentRemoved is fired, as the platform's content manager does.
   */
  @Override
  public void addListener(@NotNull ContentManagerListener listener, @NotNull Disposable parent) {
    myContentListeners.add(listener);
    Disposer.register(parent, () -> myContentListeners.remove(listener));
  }

  /** Selects the content's tab; with the focus asked for, its component to focus (or the content's) gets it. */
  @Override
  public void selectAndFocus(@Nullable Content content, boolean requestFocus, boolean forced) {
    if (content == null || !myInfos.containsKey(content)) return;
    for (ContentManagerListener listener : myContentListeners) {
      listener.selectionChanged(new ContentManagerEvent(this, content, ContentManagerEvent.ContentOperation.add));
    }
    UIUtil.invokeLaterIfNeeded(() -> {
      myTabs.select(myInfos.get(content));
      if (requestFocus) IdeFocusManager.getInstance(mySession.getProject()).requestFocus(myToFocus.getOrDefault(content, content.getComponent()), forced);
    });
  }

  @Override
  public @NotNull LayoutStateDefaults getDefaults() {
    return this;
  }

  /**
   * Registers nothing and drops all three arguments, while the platform's layout brings the
   * content forward by the policy when the condition fires.
   */
  @Override
  public @NotNull LayoutStateDefaults initContentAttraction(@NotNull String contentId, @NotNull String condition,
                                                            @NotNull LayoutAttractionPolicy policy) {
    return this;
  }

  private static boolean isShown(@NotNull AnAction action, @NotNull DataContext context) {
    AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, context);
    action.update(event);
    return event.getPresentation().isEnabled() && event.getPresentation().isVisible();
  }

  /** A button for each action (separators left out) under its text, else its id, performing it in the target's data context, as updated there. */
  private static @NotNull JToolBar toolbar(@NotNull List<AnAction> actions, @NotNull Component target) {
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    for (AnAction action : actions) {
      if (action instanceof Separator) continue;
      String text = action.getTemplatePresentation().getText();
      JButton button = new JButton(text != null ? text : ActionManager.getInstance().getId(action));
      button.addActionListener(e -> {
        AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, DataManager.getInstance().getDataContext(target));
        action.update(event);
        if (event.getPresentation().isEnabled()) ActionUtil.performActionDumbAwareWithCallbacks(action, event);
      });
      toolbar.add(button);
    }
    return toolbar;
  }

  /** The frame's variables, each listed as its name and value once the value is presented. */
  private final class VariablesNode implements XCompositeNode {
    @Override
    public void addChildren(@NotNull XValueChildrenList children, boolean last) {
      for (int i = 0; i < children.size(); i++) {
        String name = children.getName(i);
        children.getValue(i).computePresentation(new XValueNode() {
          @Override
          public void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren) {
            StringBuilder value = new StringBuilder();
            presentation.renderValue(new XValuePresentation.XValueTextRenderer() {
              @Override public void renderValue(@NotNull String text) { value.append(text); }
              @Override public void renderStringValue(@NotNull String text) { value.append('"').append(text).append('"'); }
              @Override public void renderNumericValue(@NotNull String text) { value.append(text); }
              @Override public void renderKeywordValue(@NotNull String text) { value.append(text); }
              @Override public void renderComment(@NotNull String comment) { value.append(' ').append(comment); }
              @Override public void renderError(@NotNull String error) { value.append(error); }
              @Override public void renderSpecialSymbol(@NotNull String symbol) { value.append(symbol); }
            });
            setPresentation(icon, presentation.getType(), value.toString(), hasChildren);
          }

          @Override
          public void setPresentation(@Nullable Icon icon, @Nullable String type, @NotNull String value, boolean hasChildren) {
            String text = name + (type != null ? " (" + type + ")" : "") + " = " + value;
            UIUtil.invokeLaterIfNeeded(() -> myVariables.addElement(text));
          }

          @Override
          public boolean isObsolete() {
            return false;
          }
        }, XValuePlace.TREE);
      }
    }

    @Override
    public boolean isObsolete() {
      return false;
    }
  }
}
