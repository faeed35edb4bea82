/*
 * Builds the blocking profiler's settings form and keeps it in step with a PprofBlockingState. The
 * form is one text field for the profile rate, with a label and a comment, placed at the top of a
 * padded panel. The host calls reset to copy the stored rate into the field and isModified to
 * compare the two. It then calls apply to check the text and write it back.
 */
package com.selradex.profiler.block;

import com.selradex.i18n.GoBundle;
import com.selradex.profiler.PprofUtil;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configurable class responsible for data entry form for the blocking profiler.
 */
public class PprofBlockingConfigurable implements UnnamedConfigurable {
  private final PprofBlockingState myState;
  private final JBTextField myProfileRateField;
  private final JPanel myPanel;

  public PprofBlockingConfigurable(@NotNull PprofBlockingState state) {
    myState = state;
    myProfileRateField = new JBTextField();
    myPanel = new JPanel(new BorderLayout());
    myPanel.setBorder(JBUI.Borders.empty(4, 10));
    JPanel editor = FormBuilder.createFormBuilder()
      .addComponent(getRateRow())
      .getPanel();
    // Putting the form at NORTH of a BorderLayout keeps it at its natural height instead of
    // stretching it to fill the panel.
    myPanel.add(editor, BorderLayout.NORTH);
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myPanel;
  }

  @NotNull
  private JPanel getRateRow() {
    return UI.PanelFactory.panel(myProfileRateField)
      .withLabel(GoBundle.message("go.profiler.profile.rate.label.text"))
      .withComment(GoBundle.message("go.profiler.profile.rate.cpu.comment.text"))
      .createPanel();
  }

  @Override
  public boolean isModified() {
    // nullize maps an empty string to null, so an empty field and a rate that was never set count
    // as equal rather than as a change.
    return !Objects.equals(StringUtil.nullize(myProfileRateField.getText()), StringUtil.nullize(myState.getProfileRate()));
  }

  @Override
  public void reset() {
    myProfileRateField.setText(myState.getProfileRate());
  }

  @Override
  public void apply() throws ConfigurationException {
    String rate = myProfileRateField.getText();
    if (PprofUtil.isPositiveIntOrEmpty(rate)) {
      // The text is stored as typed, without trimming; PprofBlockingState.patch trims it when it
      // builds the command line.
      myState.setProfileRate(rate);
    } else {
      // When the check fails, the state keeps its previous rate, and the rejected text is inserted
      // into the error message.
      throw new ConfigurationException(GoBundle.message("go.profiler.profile.illegal.rate.validation.message", rate));
    }
  }
}
