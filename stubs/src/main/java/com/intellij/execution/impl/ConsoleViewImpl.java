// Stand-in for the host: ConsoleViewImpl, a console that keeps what is printed to it; its component shows that text.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.util.ui.UIUtil;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the platform console, this one ignores its constructor arguments and every content type,
 * prints hyperlinks as plain text, never runs the added filters over its text, and does nothing on
 * scrollTo or dispose.
 */
public class ConsoleViewImpl implements ConsoleView {
  private final StringBuffer myText = new StringBuffer();
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();
  private JScrollPane myComponent;

  public ConsoleViewImpl(@NotNull Project project, @NotNull GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    myText.append(text);
    updateComponent();
  }

  @Override
  public void printHyperlink(@NotNull String hyperlinkText, @Nullable HyperlinkInfo info) {
    myText.append(hyperlinkText);
    updateComponent();
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                                                        : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                                                                                                                  : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public void addMessageFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }

  @Override
  public void clear() {
    myText.setLength(0);
    updateComponent();
  }

  @Override
  public void scrollTo(int offset) {
  }

  /** All that was printed so far. */
  public @NotNull String getText() {
    return myText.toString();
  }

  /** A text area showing what was printed, made when first asked for. */
  @Override
  public synchronized @NotNull JComponent getComponent() {
    if (myComponent == null) {
      JTextArea area = new JTextArea(getText());
      area.setEditable(false);
      myComponent = new JScrollPane(area);
    }
    return myComponent;
  }

  /** The component, once made, shows the text as it now is. */
  private synchronized void updateComponent() {
    if (myComponent == null) return;
    JTextArea area = (JTextArea)myComponent.getViewport().getView();
    UIUtil.invokeLaterIfNeeded(() -> area.setText(getText()));
  }

  @Override
  public void dispose() {
  }
}
