/*
 * Edits the mutex profile fraction of a PprofMemoryState through a single labelled text field. The
 * constructor builds the panel once, and createComponent hands back that same instance. reset
 * copies the stored rate into the field, isModified compares the two, and apply validates the
 * field text and writes it back into the shared state object.
 */
package com.selradex.profiler.memory;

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

public class PprofMemoryConfigurable implements UnnamedConfigurable {
  /**
   * Shared with the caller that supplied it; apply writes straight into this object.
   */
  @NotNull private final PprofMemoryState myState;
  @NotNull private final JBTextField myProfileRateField;
  @NotNull private final JPanel myPanel;

  public PprofMemoryConfigurable(@NotNull PprofMemoryState state) {
    myState = state;
    myProfileRateField = new JBTextField();
    myPanel = new JPanel(new BorderLayout());
    myPanel.setBorder(JBUI.Borders.empty(4, 10));

    myPanel.add(FormBuilder.createFormBuilder().addComponent(getRateRow()).getPanel(), BorderLayout.NORTH);
  }

  @NotNull
  private JPanel getRateRow() {
    return UI.PanelFactory.panel(myProfileRateField)
      .withLabel(GoBundle.message("go.profiler.profile.rate.label.text"))
      .withComment(GoBundle.message("go.profiler.profile.rate.memory.comment.text"))
      .createPanel();
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myPanel;
  }

  @Override
  public boolean isModified() {
    // nullize maps an empty string to null, so an empty field against a rate that was never set
    // (null) counts as unchanged, while a field holding only spaces still counts as a change.
    return !Objects.equals(StringUtil.nullize(myProfileRateField.getText()), StringUtil.nullize(myState.getProfileRate()));
  }

  @Override
  public void apply() throws ConfigurationException {
    String rate = myProfileRateField.getText();
    // The text is stored untrimmed; PprofMemoryState.patch trims it later, when it builds the
    // command line.
    if (!PprofUtil.isPositiveIntOrEmpty(rate)) {
      throw new ConfigurationException(GoBundle.message("go.profiler.profile.illegal.rate.validation.message", rate));
    }
    myState.setProfileRate(rate);
  }

  @Override
  public void reset() {
    myProfileRateField.setText(myState.getProfileRate());
  }
}
