// Stand-in for the host: EditProfilerConfigurationsComponent, the settings page that lists the profiler configurations of a group:
// the form of each available profiler configuration type of the group, for its template state.
package com.intellij.profiler.configurations.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Settings page for one language settings group. createComponent rebuilds the form list from each
 * available type of that group and stacks the forms vertically. isModified, apply and reset then
 * act on every form built by the last createComponent call.
 */
public class EditProfilerConfigurationsComponent implements SearchableConfigurable {
  private final String myGroupId;
  private final List<UnnamedConfigurable> myForms = new ArrayList<>();

  public EditProfilerConfigurationsComponent(@NotNull String groupId, @Nullable Project project) {
    myGroupId = groupId;
  }

  @Override
  public @NotNull String getId() {
    return "profiler.configurations." + myGroupId;
  }

  @Override
  public String getDisplayName() {
    return myGroupId;
  }

  @Override
  public @Nullable JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    myForms.clear();
    for (ProfilerConfigurationType<?> type : ProfilerConfigurationType.Companion.availableEPs()) {
      UnnamedConfigurable form = type.getLanguageSettingsGroup().equals(myGroupId) ? createForm(type) : null;
      if (form == null) continue;
      myForms.add(form);
      JComponent component = form.createComponent();
      if (component != null) panel.add(component);
    }
    return panel;
  }

  private static <T extends ProfilerConfigurationState> @Nullable UnnamedConfigurable createForm(@NotNull ProfilerConfigurationType<T> type) {
    return type.createConfigurable(type.getTemplateState());
  }

  @Override
  public boolean isModified() {
    for (UnnamedConfigurable form : myForms) {
      if (form.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (UnnamedConfigurable form : myForms) form.apply();
  }

  @Override
  public void reset() {
    for (UnnamedConfigurable form : myForms) form.reset();
  }
}
