/*
 * Shows a DlvThreadDump in a Swing panel: the list of dumped goroutines on the left with a filter
 * field above and a status line below, and the selected one's stack in a console on the right. The
 * dump holds the filter text and the hidden goroutines; the panel only holds whether the filter
 * field is shown. Every change, whether typing in the filter, toggling it, hiding or resetting,
 * goes to the dump and then through updateThreads, which rebuilds the list model and restores a
 * selection. A selection change renders that goroutine's stack into the console. Actions find the
 * panel through the DUMP_PANEL data key.
 */
package com.selradex.dlv.dump;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.ColoredListCellRenderer;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.*;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a goroutine dump: the goroutines (or, merged, the distinct stacks) on the left, the stack
 * of the selected one on the right, with a filter by stack content and hiding of goroutines.
 */
public class DlvDumpPanel extends JPanel implements DataProvider, Disposable {
  /**
   * Actions get this panel from their data context by this key; getData answers this key alone.
   */
  public static final DataKey<DlvDumpPanel> DUMP_PANEL = DataKey.create("DlvDumpPanel");

  @NotNull private final DlvThreadDump myDump;
  @NotNull private final DefaultListModel<DumpedThread> myModel = new DefaultListModel<>();
  @NotNull private final JList<DumpedThread> myList = new JList<>(myModel);
  @NotNull private final JTextField myFilterField = new JTextField();
  @NotNull private final JLabel myStatus = new JLabel();
  @NotNull private final ConsoleView myConsole;
  /**
   * When false, filterChanged applies no stack filter, whatever text the field holds.
   */
  private boolean myFilterSelected;

  public DlvDumpPanel(@NotNull Project project, @NotNull DlvThreadDump dump, @Nullable DlvThreadDump.UiFilterSettings filter) {
    super(new BorderLayout());
    myDump = dump;
    if (filter != null) {
      // A filter passed in is applied to the dump first, so the field below starts with its
      // expected stack content.
      dump.applyFilter(filter);
    }
    myConsole = new ConsoleViewImpl(project, GlobalSearchScope.allScope(project), true, false);
    // Ties the console's disposal to this panel's.
    Disposer.register(this, myConsole);

    // The field starts shown only if the dump already has non-empty expected stack content.
    myFilterSelected = StringUtil.isNotEmpty(dump.getUiFilterSettings().getExpectedStackContent());
    myFilterField.setText(StringUtil.notNullize(dump.getUiFilterSettings().getExpectedStackContent()));
    myFilterField.setVisible(myFilterSelected);
    // Added after the initial setText, so that text triggers no refilter; from here each edit,
    // keystroke by keystroke, refilters the dump and rebuilds the list.
    myFilterField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        filterChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        filterChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        filterChanged();
      }
    });

    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myList.setCellRenderer(new ColoredListCellRenderer<>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList<? extends DumpedThread> list, DumpedThread value, int index,
                                           boolean selected, boolean hasFocus) {
        // A null value gets no title.
        if (value != null) value.renderTitle(this, selected, hasFocus, false);
      }
    });
    myList.addListSelectionListener(e -> {
      // Waits until the selection settles, so the stack is rendered once per change;
      // updateThreads' setSelectedIndex also lands here.
      if (!e.getValueIsAdjusting()) showSelectedStack();
    });
    JPopupMenu menu = new JPopupMenu();
    JMenuItem hide = new JMenuItem("Hide Goroutine");
    // False hides only the selected goroutine; true also hides every other one with the same
    // stack.
    hide.addActionListener(e -> hideSelected(false));
    JMenuItem hideSimilar = new JMenuItem("Hide Goroutines with the Same Stack");
    hideSimilar.addActionListener(e -> hideSelected(true));
    menu.add(hide);
    menu.add(hideSimilar);
    myList.setComponentPopupMenu(menu);

    JPanel left = new JPanel(new BorderLayout());
    left.add(myFilterField, BorderLayout.NORTH);
    left.add(new JScrollPane(myList), BorderLayout.CENTER);
    left.add(myStatus, BorderLayout.SOUTH);
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, myConsole.getComponent());
    // The left side takes 30% of any extra width when the panel is resized.
    splitPane.setResizeWeight(0.3);
    add(splitPane, BorderLayout.CENTER);
    // Fills the list, status and first selection when the panel is built.
    updateThreads();
  }

  @Nullable
  public static DlvDumpPanel getPanelFromContext(@NotNull DataContext dataContext) {
    return DUMP_PANEL.getData(dataContext);
  }

  @Nullable
  @Override
  public Object getData(@NotNull @NonNls String dataId) {
    return DUMP_PANEL.is(dataId) ? this : null;
  }

  public boolean isFilterSelected() {
    return myFilterSelected;
  }

  public void setFilterSelected(@NotNull AnActionEvent e, boolean selected) {
    myFilterSelected = selected;
    myFilterField.setVisible(selected);
    if (selected) {
      myFilterField.requestFocusInWindow();
    }
    else {
      // Clearing the text fires the document listener, which already refilters; the call below
      // also refilters when the text was already empty or the field is being shown.
      myFilterField.setText("");
    }
    // Makes the layout reflow now that the field has been shown or hidden.
    revalidate();
    filterChanged();
  }

  public boolean hasHiddenThreads() {
    return myDump.hasHiddenThreads();
  }

  public void resetHiddenThreads() {
    myDump.resetHiddenThreads();
    updateThreads();
  }

  private void hideSelected(boolean similar) {
    DumpedThread selected = myList.getSelectedValue();
    if (selected != null) {
      myDump.hideThread(selected, similar);
      updateThreads();
    }
  }

  private void filterChanged() {
    // A hidden field or text that is blank after trimming clears the filter by passing null.
    String text = myFilterSelected ? myFilterField.getText().trim() : "";
    myDump.setExpectedStackContent(text.isEmpty() ? null : text);
    updateThreads();
  }

  private void updateThreads() {
    // Taken before the model is cleared, since clearing drops the selection.
    DumpedThread selected = myList.getSelectedValue();
    // Filtering runs on the calling thread with an indicator that is never cancelled.
    DlvFilteredThreads threads = myDump.getFilteredThreads(new EmptyProgressIndicator());
    List<DumpedThread> list = threads.getThreads();
    myModel.clear();
    for (DumpedThread thread : list) {
      myModel.addElement(thread);
    }
    // For example 12 shown out of 40 with 3 hidden reads "12 of 40, 3 hidden"; the hidden part
    // appears only when that count is above zero.
    myStatus.setText(threads.getThreads().size() + " of " + threads.getTotalThreadCount() +
                     (threads.getHiddenCount() > 0 ? ", " + threads.getHiddenCount() + " hidden" : ""));
    // min keeps the index inside the new list: an index of 5 in a list of 3 selects index 2, the
    // last.
    int index = myDump.getSimilarThreadIndex(list, selected);
    if (!list.isEmpty()) {
      myList.setSelectedIndex(Math.min(index, list.size() - 1));
    }
    else {
      // With nothing to select, the console is cleared of the previous stack.
      myConsole.clear();
    }
  }

  private void showSelectedStack() {
    DumpedThread selected = myList.getSelectedValue();
    // Cleared first so the previous stack never stays when the selection becomes empty.
    myConsole.clear();
    if (selected != null) {
      selected.renderStack(myConsole);
      // Starts the view at the top of the new stack.
      myConsole.scrollTo(0);
    }
  }

  /**
   * Nothing to release here; the console is disposed along with this panel through its Disposer
   * registration.
   */
  @Override
  public void dispose() {
  }
}
