/*
 * Builds a popup "view as" menu for debugger tree nodes that carry a Dlv value. The menu offers
 * one toggle for each UI-selectable renderer that applies to every selected node. update rebuilds
 * the child actions on each call and stores them in a field that getChildren hands back, so
 * getChildren always returns what the latest update produced. Each toggle reads the renderer the
 * debug process currently assigns to each selected node. When picked, it assigns its own renderer
 * and recomputes the node's presentation.
 */
package com.selradex.dlv;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvViewAsGroup extends ActionGroup implements DumbAware {

  /**
   * Volatile so an array written by update is visible to whichever thread later calls getChildren.
   */
  private volatile AnAction[] myChildren = AnAction.EMPTY_ARRAY;

  public DlvViewAsGroup() {
    // No text of its own; the second argument makes the group show as a popup submenu.
    super((String)null, true);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Cleared first so that every early return below leaves no stale children from an earlier
    // selection.
    myChildren = AnAction.EMPTY_ARRAY;

    List<XValueNodeImpl> nodes = getSelectedNodes(e);
    if (nodes.isEmpty()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    DlvStackFrame frame = getCurrentFrame(e);
    if (frame == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    List<AnAction> children = new ArrayList<>();
    for (DlvValueRendererSelectableInUi renderer : DlvValueRenderers.getRenderersSelectableInUi()) {
      // A renderer is offered only when it applies to all selected nodes; with two nodes where it
      // fits just one, it is left out.
      if (ContainerUtil.and(nodes, node -> renderer.isApplicable(DlvXValue.getNodeValue(((XValueNodeImpl)node))))) {
        children.add(new SetRendererAction(renderer));
      }
    }

    myChildren = children.toArray(EMPTY_ARRAY);
    // Hidden when no renderer fits the whole selection, so an empty submenu never shows.
    if (children.isEmpty()) {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return myChildren;
  }

  @Nullable
  private static DlvStackFrame getCurrentFrame(@NotNull AnActionEvent e) {
    XDebugSession session = DebuggerUIUtil.getSession(e);
    return session != null ? ObjectUtils.tryCast(session.getCurrentStackFrame(), DlvStackFrame.class) : null;
  }

  @NotNull
  private static List<XValueNodeImpl> getSelectedNodes(AnActionEvent event) {
    // Drops selected nodes without a Dlv value, so callers see only Dlv-backed nodes; the list is
    // empty when none remain.
    return ContainerUtil.filter(XDebuggerTreeActionBase.getSelectedNodes(event.getDataContext()),
                                node -> DlvXValue.getNodeValue(((XValueNodeImpl)node)) != null);
  }

  private static class SetRendererAction extends ToggleAction {
    private final DlvValueRendererSelectableInUi myRenderer;

    SetRendererAction(@NotNull DlvValueRendererSelectableInUi renderer) {
      // The renderer's name becomes the menu text of the toggle.
      super(renderer.getName());
      myRenderer = renderer;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
      DlvStackFrame frame = getCurrentFrame(e);
      if (process == null || frame == null) {
        return false;
      }

      List<XValueNodeImpl> nodes = getSelectedNodes(e);
      if (nodes.isEmpty()) {
        return false;
      }

      // Selected only when every node's current renderer is this exact instance (identity
      // comparison); one node with another renderer shows the toggle unchecked.
      for (XValueNodeImpl node : nodes) {
        DlvXValue dlvValue = DlvXValue.getNodeValue(node);
        if (dlvValue == null) {
          return false;
        }

        DlvValueRenderer renderer = process.getRenderers().getRenderer(frame, node, dlvValue);
        if (myRenderer != renderer) {
          return false;
        }
      }

      return true;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
      DlvStackFrame frame = getCurrentFrame(e);
      if (process == null || frame == null) {
        return;
      }

      // The state argument is not consulted: picking the toggle assigns this renderer whether it
      // is being turned on or off.
      for (XValueNodeImpl node : getSelectedNodes(e)) {
        DlvXValue value = DlvXValue.getNodeValue(node);
        if (value == null) {
          continue;
        }

        process.getRenderers().setRenderer(frame, node, myRenderer);

        // Children are cleared and the presentation recomputed so the node and any expanded
        // children are redrawn under the new renderer.
        node.invokeNodeUpdate(() -> {
          node.clearChildren();
          value.computePresentation(node, XValuePlace.TREE);
        });
      }
    }
  }
}
