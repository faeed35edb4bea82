/*
 * Edits the mutex profile fraction of a PprofMutexState through a single labelled text field. The
 * constructor builds the panel once, and createComponent returns that same instance. reset loads
 * the stored fraction into the field, isModified compares the two, and apply validates the text
 * and writes it into the shared state object.
 */
package com.selradex.profiler.mutex;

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

public class PprofMutexConfigurable implements UnnamedConfigurable {
  /**
   * Shared with the caller that supplied it; apply writes straight into this object.
   */
  @NotNull private final PprofMutexState myState;
  @NotNull private final JBTextField myProfileFraction;
  @NotNull private final JPanel myPanel;

  public PprofMutexConfigurable(@NotNull PprofMutexState state) {
    myState = state;
    myProfileFraction = new JBTextField();
    myPanel = new JPanel(new BorderLayout());
    myPanel.setBorder(JBUI.Borders.empty(4, 10));

    myPanel.add(FormBuilder.createFormBuilder().addComponent(getRateRow()).getPanel(), BorderLayout.NORTH);
  }

  @NotNull
  private JPanel getRateRow() {
    return UI.PanelFactory.panel(myProfileFraction)
      .withLabel(GoBundle.message("go.profiler.profile.fraction.label.text"))
      .withComment(GoBundle.message("go.profiler.profile.fraction.comment.text"))
      .createPanel();
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myPanel;
  }

  @Override
  public boolean isModified() {
    // nullize turns an empty string into null, so an empty field against an unset (null) fraction
    // is not a modification, while a field holding only spaces is.
    return !Objects.equals(StringUtil.nullize(myProfileFraction.getText()), StringUtil.nullize(myState.getProfileFraction()));
  }

  @Override
  public void apply() throws ConfigurationException {
    String fraction = myProfileFraction.getText();
    // Text that fails this check is rejected with the offending value in the message, and the
    // state stays unchanged.
    if (!PprofUtil.isPositiveIntOrEmpty(fraction)) {
      throw new ConfigurationException(GoBundle.message("go.profiler.profile.illegal.profile.fraction.validation.message", fraction));
    }
    // The text is stored untrimmed; PprofMutexState.patch trims it later, when it builds the
    // command line.
    myState.setProfileFraction(fraction);
  }

  @Override
  public void reset() {
    myProfileFraction.setText(myState.getProfileFraction());
  }
}
