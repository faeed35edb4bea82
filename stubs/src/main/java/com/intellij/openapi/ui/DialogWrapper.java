// Stand-in for the host: DialogWrapper, a dialog with a center panel, OK/Cancel and validation.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With a screen the dialog is a modal window: its title, its center panel, the first validation problem and OK / Cancel.
 * Without one (headless) it is built but never shown, so it is never accepted.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  protected Action myOKAction;
  protected Action myCancelAction;
  private final Project myProject;
  private final Disposable myDisposable = Disposer.newDisposable("DialogWrapper");
  private String myTitle = "";
  private final JEditorPane myErrorPane = new JEditorPane("text/html", "");
  private @Nullable JComponent myProblemComponent;
  private JDialog myWindow;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    myProject = project;
    createDefaultActions();
  }

  /** Makes the OK action (validation first: a problem keeps the dialog open and is shown) and the Cancel action. */
  protected void createDefaultActions() {
    myOKAction = new AbstractAction("OK") {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (showFirstProblem()) doOKAction();
      }
    };
    myCancelAction = new AbstractAction("Cancel") {
      @Override
      public void actionPerformed(ActionEvent e) {
        close(CANCEL_EXIT_CODE);
      }
    };
  }

  /** Whether the form is validated as the user types. */
  protected boolean continuousValidation() {
    return true;
  }

  protected DialogWrapper(@Nullable Project project) {
    this(project, true);
  }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent, @NotNull IdeModalityType ideModalityType) {
    this(project, canBeParent);
  }

  protected DialogWrapper(@Nullable Project project, @Nullable Component parentComponent, boolean canBeParent,
                          @NotNull IdeModalityType ideModalityType) {
    this(project, canBeParent);
  }

  protected abstract @Nullable JComponent createCenterPanel();

  /** Builds the center panel; with a screen, also the window holding it, the error line and the buttons. */
  protected void init() {
    JComponent center = createCenterPanel();
    if (GraphicsEnvironment.isHeadless()) return;
    myWindow = new JDialog((Frame)null, true);
    myWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myWindow.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close(CANCEL_EXIT_CODE);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(new JButton(myOKAction));
    buttons.add(new JButton(myCancelAction));
    JPanel south = new JPanel(new BorderLayout());
    myErrorPane.setEditable(false);
    myErrorPane.setOpaque(false);
    myErrorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
    myErrorPane.setForeground(Color.RED);
    // A link clicked in the problem goes to the hyperlink listener of the validator on the problem's component.
    myErrorPane.addHyperlinkListener(e -> {
      if (myProblemComponent != null) ComponentValidator.getInstance(myProblemComponent).ifPresent(v -> v.hyperlinkUpdate(e));
    });
    south.add(myErrorPane, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);
    if (center != null) myWindow.add(center, BorderLayout.CENTER);
    myWindow.add(south, BorderLayout.SOUTH);
  }

  public void setTitle(@Nls String title) {
    myTitle = title;
  }

  public @Nls String getTitle() {
    return myTitle;
  }

  /** Shows the problem (its HTML markup rendered) under the panel; a shown window grows to hold it. */
  protected void setErrorText(@Nls @Nullable String text) {
    myErrorPane.setText(text == null ? "" : text);
    if (myWindow != null && myWindow.isShowing()) myWindow.pack();
  }

  protected void setOKActionEnabled(boolean isEnabled) {
    myOKAction.setEnabled(isEnabled);
  }

  public final @NotNull Disposable getDisposable() {
    return myDisposable;
  }

  protected @Nullable ValidationInfo doValidate() {
    return null;
  }

  /** Validates the dialog now and shows the first problem, without waiting for OK. */
  protected void startTrackingValidation() {
    showFirstProblem();
  }

  /** Shows the first validation problem (none: clears it); true when there is none. */
  private boolean showFirstProblem() {
    List<ValidationInfo> problems = doValidateAll();
    myProblemComponent = problems.isEmpty() ? null : problems.get(0).component;
    setErrorText(problems.isEmpty() ? null : problems.get(0).message);
    return problems.isEmpty();
  }

  protected @NotNull List<ValidationInfo> doValidateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    ValidationInfo info = doValidate();
    if (info != null) result.add(info);
    return result;
  }

  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  protected @Nullable String getDimensionServiceKey() {
    return null;
  }

  protected @Nullable String getHelpId() {
    return null;
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  /** Closes the dialog (its window, if shown, so that show() returns) with the exit code. */
  public final void close(int exitCode) {
    myExitCode = exitCode;
    if (myWindow != null) myWindow.dispose();
    dispose();
  }

  protected void dispose() {
    Disposer.dispose(myDisposable);
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  /** Shows the modal window until it is closed; without a screen the dialog closes as cancelled. */
  public void show() {
    if (myWindow == null) {
      close(CANCEL_EXIT_CODE);
      return;
    }
    myWindow.setTitle(myTitle);
    myWindow.pack();
    myWindow.setMinimumSize(myWindow.getMinimumSize());
    myWindow.setLocationRelativeTo(null);
    myWindow.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  /** The root pane of the dialog's window; there is no window without a screen. */
  public @Nullable JRootPane getRootPane() {
    return myWindow == null ? null : myWindow.getRootPane();
  }

  public enum IdeModalityType {
    IDE, PROJECT, MODELESS
  }

  public interface DoNotAskOption extends com.intellij.openapi.ui.DoNotAskOption {
    abstract class Adapter extends com.intellij.openapi.ui.DoNotAskOption.Adapter implements DoNotAskOption {
    }
  }
}
