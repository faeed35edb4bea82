/*
 * Holds application-wide debugger options, persisted to dlv.xml, and exposes them to settings
 * pages. getState hands the instance itself to the serializer and loadState copies loaded values
 * back onto it, so every caller of getInstance shares one mutable object. The nested provider
 * contributes one general page and one data-views page, both editing that shared instance.
 * onDataViewsSettingsChanged redraws running debug sessions after data-view options change.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SimpleConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.settings.DebuggerConfigurableProvider;
import com.intellij.xdebugger.settings.DebuggerSettingsCategory;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@State(name = "DlvSettings", storages = @Storage("dlv.xml"), category = SettingsCategory.TOOLS)
public final class DlvSettings implements PersistentStateComponent<DlvSettings> {
  /**
   * The public fields are the persisted state; the values assigned here are the defaults used when
   * nothing has been stored.
   */
  public boolean rebuildTransitivePackages = true;
  public int stacktraceDepth = 50;
  /**
   * Stores a renderer's name rather than the renderer itself; getDefaultIntegerRenderer maps the
   * name back.
   */
  public @Nls String integerFormat = DlvValueRenderers.DECIMAL.getName();
  public int goroutinesLimit = 10000;
  public boolean showTypes = true;
  public boolean showPointerAddresses = true;

  @NotNull
  @Override
  public DlvSettings getState() {
    return this;
  }

  @NotNull
  public static DlvSettings getInstance() {
    return ApplicationManager.getApplication().getService(DlvSettings.class);
  }

  @Override
  public void loadState(@NotNull DlvSettings state) {
    // Copies fields onto this object instead of replacing it, so references already obtained from
    // getInstance see the loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }

  @NotNull
  public DlvValueRenderer getDefaultIntegerRenderer() {
    for (DlvValueRendererSelectableInUi valueRenderer : DlvValueRenderers.getRenderersSelectableInUi()) {
      // Only renderers selectable in the UI are matched; an unknown or stale name, or null, falls
      // through to DECIMAL.
      if (valueRenderer.getName().equals(integerFormat)) {
        return valueRenderer;
      }
    }

    return DlvValueRenderers.DECIMAL;
  }

  public static final class DlvConfigurableProvider extends DebuggerConfigurableProvider {
    @NonNls private static final String GENERAL_SECTION_ID = "dlv";
    @NonNls private static final String DATAVIEWS_SECTION_ID = "dlv.dataViews";

    @NotNull
    @Override
    public Collection<? extends Configurable> getConfigurables(@NotNull DebuggerSettingsCategory category) {
      // Categories other than GENERAL and DATA_VIEWS get no page.
      if (category == DebuggerSettingsCategory.GENERAL) {
        return Collections.singletonList(SimpleConfigurable.create(
          GENERAL_SECTION_ID, GoBundle.message("go.settings.debugger.general.section.name"), DlvSettingsUi.class, DlvSettings::getInstance));
      }
      else if (category == DebuggerSettingsCategory.DATA_VIEWS) {
        return Collections.singletonList(
          SimpleConfigurable.create(DATAVIEWS_SECTION_ID, GoBundle.message("go.settings.debugger.dataViews.section.name"),
                                    DlvDataViewsSettingsUi.class, DlvSettings::getInstance));
      }

      return Collections.emptyList();
    }
  }

  public static void onDataViewsSettingsChanged() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      XDebuggerManager debuggerManager = XDebuggerManager.getInstance(project);
      for (DlvDebugProcess process : debuggerManager.getDebugProcesses(DlvDebugProcess.class)) {
        // Only sessions that are still running are rebuilt, across every open project.
        if (!process.getSession().isStopped()) {
          process.getSession().rebuildViews();
        }
      }
    }
  }
}
