// Stand-in for the host: ToolbarDecorator, puts a table in a scroll pane with Add and Remove buttons.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.util.ui.EditableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolbarDecorator {
  private final JTable myTable;
  private @Nullable AnActionButtonRunnable myAddAction;
  private @Nullable AnActionButtonRunnable myRemoveAction;

  private ToolbarDecorator(@NotNull JTable table) {
    myTable = table;
  }

  /** By default Add adds a row to an editable model and Remove removes the selected rows. */
  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
    ToolbarDecorator decorator = new ToolbarDecorator(table);
    if (table.getModel() instanceof EditableModel model) decorator.myAddAction = button -> model.addRow();
    decorator.myRemoveAction = button -> TableUtil.removeSelectedItems(table);
    return decorator;
  }

  public @NotNull ToolbarDecorator setAddAction(@Nullable AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public @NotNull ToolbarDecorator setRemoveAction(@Nullable AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  /** There are no Up and Down buttons here. */
  public @NotNull ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public @NotNull JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    addButton(toolbar, "Add", myAddAction);
    addButton(toolbar, "Remove", myRemoveAction);
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }

  private static void addButton(@NotNull JPanel toolbar, @NotNull String text, @Nullable AnActionButtonRunnable action) {
    if (action == null) return;
    AnActionButton actionButton = new AnActionButton(text, null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        action.run(this);
      }
    };
    // Here these are plain Swing buttons that stay enabled at all times, unlike the host's
    // toolbar, which disables Remove while no row is selected.
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run(actionButton));
    toolbar.add(button);
  }
}
