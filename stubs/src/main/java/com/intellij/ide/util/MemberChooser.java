// Stand-in for the host: MemberChooser, a dialog listing members to tick (for generating code from them).
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Members are shown as a flat list, each labelled by its getText(), unlike the IntelliJ chooser,
 * which shows them in a tree with icons.
 */
public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final List<T> myElements;
  private final JList<T> myList;
  private final @Nullable JComponent myHeaderPanel;
  private final JComponent @Nullable [] myOptionControls;

  public MemberChooser(T @NotNull [] elements,
                       boolean allowEmptySelection,
                       boolean allowMultiSelection,
                       @NotNull Project project,
                       @Nullable JComponent headerPanel,
                       JComponent @Nullable [] optionControls) {
    super(project, true);
    myElements = Arrays.asList(elements);
    DefaultListModel<T> model = new DefaultListModel<>();
    for (T element : elements) model.addElement(element);
    myList = new JList<>(model);
    DefaultListCellRenderer renderer = new DefaultListCellRenderer();
    myList.setCellRenderer((list, member, index, selected, focused) ->
                             renderer.getListCellRendererComponent(list, member.getText(), index, selected, focused));
    myList.setSelectionMode(allowMultiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    myHeaderPanel = headerPanel;
    myOptionControls = optionControls;
    // everything is selected at first
    if (elements.length > 0) myList.setSelectionInterval(0, elements.length - 1);
    init();
  }

  /** Go has no doc comments to copy; the option is not shown here at all. */
  public void setCopyJavadocVisible(boolean visible) {
  }

  public void selectElements(ClassMember @NotNull [] elements) {
    List<ClassMember> wanted = Arrays.asList(elements);
    myList.clearSelection();
    for (int i = 0; i < myElements.size(); i++) {
      if (wanted.contains(myElements.get(i))) myList.addSelectionInterval(i, i);
    }
  }

  /** The ticked members, or null when the dialog was cancelled. */
  public @Nullable List<T> getSelectedElements() {
    return isOK() ? new ArrayList<>(myList.getSelectedValuesList()) : null;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myHeaderPanel != null) panel.add(myHeaderPanel, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    if (myOptionControls != null && myOptionControls.length > 0) {
      JPanel options = new JPanel();
      for (JComponent control : myOptionControls) options.add(control);
      panel.add(options, BorderLayout.SOUTH);
    }
    return panel;
  }
}
