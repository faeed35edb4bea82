// Stand-in for the host: DialogWrapper, a dialog with a center panel, OK/Cancel and validation.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The stand-in host has no screen: a dialog is built but never shown, so it is never accepted. */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  protected Action myOKAction;
  protected Action myCancelAction;
  private final Project myProject;
  private final Disposable myDisposable = Disposer.newDisposable("DialogWrapper");
  private String myTitle = "";
  private String myErrorText;
  private boolean myOkEnabled = true;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    myProject = project;
    createDefaultActions();
  }

  /** Makes the OK and Cancel actions. */
  protected void createDefaultActions() {
    myOKAction = new AbstractAction("OK") {
      @Override
      public void actionPerformed(ActionEvent e) {
        doOKAction();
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

  protected void init() {
    createCenterPanel();
  }

  public void setTitle(@Nls String title) {
    myTitle = title;
  }

  public @Nls String getTitle() {
    return myTitle;
  }

  protected void setErrorText(@Nls @Nullable String text) {
    myErrorText = text;
  }

  protected void setOKActionEnabled(boolean isEnabled) {
    myOkEnabled = isEnabled;
  }

  public final @NotNull Disposable getDisposable() {
    return myDisposable;
  }

  protected @Nullable ValidationInfo doValidate() {
    return null;
  }

  /** Validates the dialog now and shows the first problem, without waiting for OK. */
  protected void startTrackingValidation() {
    List<ValidationInfo> problems = doValidateAll();
    setErrorText(problems.isEmpty() ? null : problems.get(0).message);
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
    if (doValidateAll().isEmpty()) close(OK_EXIT_CODE);
  }

  public final void close(int exitCode) {
    myExitCode = exitCode;
    dispose();
  }

  protected void dispose() {
    Disposer.dispose(myDisposable);
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  /** Showing needs a screen; the dialog closes as cancelled. */
  public void show() {
    close(CANCEL_EXIT_CODE);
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
    return null;
  }

  public enum IdeModalityType {
    IDE, PROJECT, MODELESS
  }

  public interface DoNotAskOption extends com.intellij.openapi.ui.DoNotAskOption {
    abstract class Adapter extends com.intellij.openapi.ui.DoNotAskOption.Adapter implements DoNotAskOption {
    }
  }
}
