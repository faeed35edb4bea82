/*
 * Defines a run configuration type that attaches the Delve debugger to an already running remote
 * process. Its one factory creates DlvRemoteDebugConfiguration objects, which keep host and port
 * in the RemoteDebugConfiguration base class and add a disconnect option. That option is saved to
 * and loaded from the configuration XML, and it is mapped to a DlvDisconnectOption when a debug
 * process is created. The settings editor copies host, port and option between Swing controls and
 * the configuration, and rebuilds a help text whenever the port changes.
 */
package com.selradex.execution;

import com.selradex.GoEnvironmentUtil;
import com.selradex.GoIcons;
import com.selradex.configuration.GoUIUtil;
import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.i18n.GoBundle;
import com.intellij.diagnostic.logging.LogConfigurationPanel;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.PortField;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.InetSocketAddress;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.RemoteDebugConfiguration;

public class GoRemoteDebugConfigurationType extends ConfigurationTypeBase {
  @NonNls private static final String TYPE_ID = "GoRemoteDebugConfigurationType";
  @NonNls private static final String FACTORY_ID = "Go Remote";

  public GoRemoteDebugConfigurationType() {
    super(TYPE_ID, GoBundle.message("go.execution.remote.run.configuration.display.name"),
          GoBundle.message("go.execution.remote.run.configuration.description"), GoIcons.GO_REMOTE_DEBUG_ICON);
    // Registers the only factory of this type; the IDE uses its id and template to create new
    // remote debug configurations.
    addFactory(new ConfigurationFactory(this) {
      @NotNull
      @Override
      public String getId() {
        return FACTORY_ID;
      }

      @NotNull
      @Override
      public RunConfigurationSingletonPolicy getSingletonPolicy() {
        // The platform allows only one instance of a configuration from this factory to run at a
        // time.
        return RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY;
      }

      @NotNull
      @Override
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template starts with an empty name and DEFAULT_PORT, which the constructor passes to
        // the base class.
        return new DlvRemoteDebugConfiguration(project, this, "");
      }

      @Override
      public boolean isEditableInDumbMode() {
        // Lets the configuration be edited while the IDE is still indexing.
        return true;
      }
    });
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.GoRemoteDebugConfigurationType";
  }

  /**
   * Remote Delve configuration; host and port are stored by the base class, and only the
   * disconnect option is kept here.
   */
  public static class DlvRemoteDebugConfiguration extends RemoteDebugConfiguration {
    public static final int DEFAULT_PORT = 2345;

    private static final String DISCONNECT_OPTION = "disconnect";
    /**
     * Never null: the setter and the XML reader both fall back to ASK.
     */
    private DlvRemoteDebugDisconnectOption myDisconnectOption = DlvRemoteDebugDisconnectOption.ASK;

    public DlvRemoteDebugConfiguration(Project project, @NotNull ConfigurationFactory factory, String name) {
      super(project, factory, name, DEFAULT_PORT);
    }

    @NotNull
    @Override
    public XDebugProcess createDebugProcess(@NotNull InetSocketAddress socketAddress,
                                            @NotNull XDebugSession session,
                                            @Nullable ExecutionResult executionResult,
                                            @NotNull ExecutionEnvironment environment) {
      // STOP maps to DETACH; LEAVE and ASK both map to LEAVE_RUNNING.
      DlvDisconnectOption disconnectOption = DlvDisconnectOption.LEAVE_RUNNING;
      if (myDisconnectOption == DlvRemoteDebugDisconnectOption.STOP) {
        disconnectOption = DlvDisconnectOption.DETACH;
      }
      return GoRunUtil.createDlvDebugProcess(session, executionResult, socketAddress, true, disconnectOption);
    }

    @Override
    @NotNull
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
      // Builds two tabs: the host, port and disconnect editor, and the platform's log settings
      // panel.
      SettingsEditorGroup<DlvRemoteDebugConfiguration> group = new SettingsEditorGroup<>();
      group.addEditor(ExecutionBundle.message("run.configuration.configuration.tab.title"), new RemoteDebugConfigurationSettingsEditor());
      group.addEditor(ExecutionBundle.message("logs.tab.title"), new LogConfigurationPanel<>());
      return group;
    }

    public void setDisconnectOption(@Nullable DlvRemoteDebugDisconnectOption disconnectOption) {
      // A null argument becomes ASK, so getDisconnectOption can keep its NotNull contract.
      myDisconnectOption = disconnectOption != null ? disconnectOption : DlvRemoteDebugDisconnectOption.ASK;
    }

    @NotNull
    public DlvRemoteDebugDisconnectOption getDisconnectOption() {
      return myDisconnectOption;
    }

    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
      super.readExternal(element);
      // The base fields are restored first, then the disconnect option is read from the same
      // element.
      myDisconnectOption = readDisconnectOption(element);
    }

    @Override
    public void writeExternal(@NotNull Element element) throws WriteExternalException {
      super.writeExternal(element);
      // Only writes a value when the option is not ASK, so a missing field means ASK when the
      // element is read back.
      writeDisconnectOption(element, myDisconnectOption);
    }

    @NotNull
    private static DlvRemoteDebugDisconnectOption readDisconnectOption(@NotNull Element element) {
      // Reads the stored enum name. An empty or missing value gives ASK. A name that valueOf
      // rejects, such as "stop" in lower case, also falls to ASK, so the read never fails.
      String value = JDOMExternalizerUtil.readCustomField(element, DISCONNECT_OPTION);
      if (StringUtil.isEmpty(value)) return DlvRemoteDebugDisconnectOption.ASK;
      try {
        return DlvRemoteDebugDisconnectOption.valueOf(value);
      }
      catch (IllegalArgumentException e) {
        return DlvRemoteDebugDisconnectOption.ASK;
      }
    }

    // ASK is the default and is not persisted
    private static void writeDisconnectOption(@NotNull Element element, @NotNull DlvRemoteDebugDisconnectOption disconnectOption) {
      if (disconnectOption != DlvRemoteDebugDisconnectOption.ASK) {
        JDOMExternalizerUtil.writeCustomField(element, DISCONNECT_OPTION, disconnectOption.name());
      }
    }

  }

  /**
   * Editor for one configuration. resetEditorFrom fills the controls, applyEditorTo writes them
   * back, and createEditor lays out the components built in the fields and constructor.
   */
  static final class RemoteDebugConfigurationSettingsEditor extends SettingsEditor<DlvRemoteDebugConfiguration> {
    private final JTextField hostField = GuiUtils.createUndoableTextField();
    /**
     * The spinner starts at DEFAULT_PORT until resetEditorFrom loads the configuration's port.
     */
    private final PortField portField = new PortField(DlvRemoteDebugConfiguration.DEFAULT_PORT, 1);
    private final JBRadioButton myStopButton;
    private final JBRadioButton myLeaveButton;
    private final JBRadioButton myAskButton;
    /**
     * Read-only pane that shows how to start Delve with the chosen port; setText rewrites it.
     */
    private final JEditorPane myHelp = GoUIUtil.createDescriptionPane(true);

    RemoteDebugConfigurationSettingsEditor() {
      myHelp.setEditable(false);
      // Fills the help text once so it is already shown before the user edits anything.
      setText();
      // The change listener fires only when the spinner commits a value. The document listener
      // below also reruns setText on each keystroke in the spinner's text field.
      portField.addChangeListener(e -> setText());
      JComponent editor = portField.getEditor();
      if (editor instanceof JSpinner.NumberEditor) {
        ((JSpinner.NumberEditor)editor).getTextField().getDocument().addDocumentListener(new MyDocumentListener());
      }
      myStopButton = new JBRadioButton(GoBundle.message("go.remote.debug.disconnect.delve.option.stop"));
      myLeaveButton = new JBRadioButton(GoBundle.message("go.remote.debug.disconnect.delve.option.leave"));
      myAskButton = new JBRadioButton(GoBundle.message("go.remote.debug.disconnect.delve.option.ask"));
      // Grouping makes the three choices mutually exclusive; createEditor only places them in a
      // row.
      ButtonGroup disconnectGroup = new ButtonGroup();
      disconnectGroup.add(myStopButton);
      disconnectGroup.add(myLeaveButton);
      disconnectGroup.add(myAskButton);
    }

    private void setText() {
      // The committed value is the fallback if the editor is not a NumberEditor or the document
      // cannot be read.
      String port = portField.getValue().toString();
      JComponent editor = portField.getEditor();
      // prefer the text currently typed into the spinner over its committed value
      if (editor instanceof JSpinner.NumberEditor) {
        Document document = ((JSpinner.NumberEditor)editor).getTextField().getDocument();
        try {
          // For example, while the user is still typing "23", the help shows 23 even though the
          // spinner still holds its old value.
          port = document.getText(0, document.getLength());
        }
        catch (BadLocationException e) {
          // The error is logged and the committed value is kept for the text.
          Logger.getInstance(GoRemoteDebugConfigurationType.class).error(e);
        }
      }
      // The port fills two placeholders in the message; the remaining arguments are fixed values.
      myHelp.setText(GoBundle.message("go.execution.remote.run.configuration.start.delve.text", port, port,
                                      GoEnvironmentUtil.getBinaryFileNameForPath("demo"), "1.10"));
    }

    @Override
    protected void resetEditorFrom(@NotNull DlvRemoteDebugConfiguration configuration) {
      // A null host is shown as "localhost".
      hostField.setText(StringUtil.notNullize(configuration.getHost(), "localhost"));
      portField.setNumber(configuration.getPort());
      // Each of the three constants selects its matching button, which clears the others through
      // the ButtonGroup.
      switch (configuration.getDisconnectOption()) {
        case STOP -> myStopButton.setSelected(true);
        case LEAVE -> myLeaveButton.setSelected(true);
        case ASK -> myAskButton.setSelected(true);
      }
    }

    @Override
    protected void applyEditorTo(@NotNull DlvRemoteDebugConfiguration configuration) {
      configuration.setHost(hostField.getText());
      // The port is read from the spinner's committed number, not from any text still being typed.
      configuration.setPort(portField.getNumber());
      DlvRemoteDebugDisconnectOption option;
      // If no button is selected, the option falls back to ASK.
      if (myStopButton.isSelected()) {
        option = DlvRemoteDebugDisconnectOption.STOP;
      }
      else if (myLeaveButton.isSelected()) {
        option = DlvRemoteDebugDisconnectOption.LEAVE;
      }
      else {
        option = DlvRemoteDebugDisconnectOption.ASK;
      }
      configuration.setDisconnectOption(option);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
      // Placing the form at NORTH keeps it at its preferred height at the top of the tab.
      JPanel result = new JPanel(new BorderLayout());
      JPanel disconnectPanel = new JPanel();
      disconnectPanel.setBorder(JBUI.Borders.empty());
      disconnectPanel.setLayout(new BoxLayout(disconnectPanel, BoxLayout.LINE_AXIS));
      disconnectPanel.add(myStopButton);
      // The gaps of 10 pixels are scaled by JBUI for high-DPI screens.
      disconnectPanel.add(Box.createRigidArea(new Dimension(JBUI.scale(10), 0)));
      disconnectPanel.add(myLeaveButton);
      disconnectPanel.add(Box.createRigidArea(new Dimension(JBUI.scale(10), 0)));
      disconnectPanel.add(myAskButton);
      result.add(
        FormBuilder
          .createFormBuilder()
          .addLabeledComponent(GoBundle.message("go.execution.remote.run.configuration.host.label"), hostField)
          .addLabeledComponent(GoBundle.message("go.execution.remote.run.configuration.port.label"), portField)
          .addLabeledComponent(GoBundle.message("go.remote.debug.disconnect.delve.label"), disconnectPanel)
          .addComponent(myHelp)
          .getPanel(),
        BorderLayout.NORTH
      );
      return result;
    }

    /**
     * Every kind of document change reruns setText, so the help follows each edit in the port text
     * field.
     */
    private class MyDocumentListener implements DocumentListener {
      @Override
      public void insertUpdate(DocumentEvent e) {
        setText();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        setText();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        setText();
      }
    }
  }
}
