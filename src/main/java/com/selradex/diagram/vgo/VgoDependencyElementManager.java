/*
 * Connects the dependency diagram to the IDE: it picks the starting module from the current
 * context and supplies the titles, names and tooltips for nodes. All text shown for an element
 * goes through `fqn`, which joins the import path and version with "@".
 */
package com.selradex.diagram.vgo;

import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDependencyElementManager extends AbstractDiagramElementManager<VgoDependency> {

  @Nullable
  @Override
  public VgoDependency findInDataContext(@NotNull DataContext context) {
    Project project = context.getData(CommonDataKeys.PROJECT);
    // Returns nothing unless a live project is present and its module integration setting is on.
    if (project == null || project.isDisposed() || !VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    VirtualFile file = context.getData(CommonDataKeys.VIRTUAL_FILE);
    // The diagram opens only from a go.mod file. The registry then maps the IDE module that owns
    // that file, plus the file itself, to its Go module.
    if (file != null && "go.mod".equals(file.getName())) {
      Module module = ModuleUtilCore.findModuleForFile(file, project);
      if (module != null) {
        return VgoModulesRegistry.getInstance(project).findVgoModule(module, file);
      }
    }
    return null;
  }

  @Override
  public boolean isAcceptableAsNode(@Nullable Object element) {
    return element instanceof VgoDependency;
  }

  @Nullable
  @Override
  public String getElementTitle(VgoDependency element) {
    return fqn(element);
  }

  @Nullable
  @Override
  public SimpleColoredText getItemName(@Nullable Object element, @NotNull DiagramBuilder builder) {
    // Objects that are not dependencies are cast to null, so `fqn` returns null and the name shown
    // is an empty string.
    return new SimpleColoredText(StringUtil.notNullize(fqn(ObjectUtils.tryCast(element, VgoDependency.class))),
                                 SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Nullable
  @Override
  public @Nls String getNodeTooltip(VgoDependency element) {
    // The tooltip is the same "path@version" text as the title.
    return getElementTitle(element);
  }

  @Contract("!null -> !null")
  @NlsSafe
  private static String fqn(@Nullable VgoDependency element) {
    if (element != null) {
      String version = element.getVersion();
      return element.getImportPath() + (StringUtil.isNotEmpty(version) ? "@" + version : "");
    }
    return null;
  }
}
