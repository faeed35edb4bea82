/*
 * Adjusts Go run configurations created from an editor location, but only while module integration
 * is enabled in the project settings. A scratch file with no `go.mod` beside it gets
 * `GO111MODULE=off`, so it runs in GOPATH mode. Building configurations are then pointed at the
 * enclosing module root found by `VgoUtil.findModuleRootSkippingVendor`.
 */
package com.selradex.vgo.run;

import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.extension.GoRunConfigurationExtension;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoRunConfigurationExtension extends GoRunConfigurationExtension {
  @Override
  protected void extendCreatedConfiguration(@NotNull GoRunConfigurationBase<?> configuration,
                                            @NotNull Location location) {
    VirtualFile file = location.getVirtualFile();
    // If the scratch file has no parent, `doIfNotNull` returns null, which is treated the same as
    // a missing `go.mod`.
    if (ScratchUtil.isScratch(file) && ObjectUtils.doIfNotNull(file.getParent(), parent -> parent.findChild("go.mod")) == null) {
      // gopath scratch
      configuration.getCustomEnvironment()
        .put("GO111MODULE", "off");
    }

    if (configuration instanceof GoBuildingRunConfiguration) {
      // The configuration module is cast directly, so a building configuration must use a
      // `GoModuleBasedConfiguration` here.
      Module module = ((GoModuleBasedConfiguration)configuration.getConfigurationModule()).getModule();
      VirtualFile parentModuleRoot = VgoUtil.findModuleRootSkippingVendor(module, file);
      if (parentModuleRoot != null) {
        // Application configurations get the module root as working directory; other building
        // configurations get it as root directory instead.
        if (configuration instanceof GoApplicationConfiguration) {
          configuration.setWorkingDirectory(parentModuleRoot.getPath());
        }
        else {
          ((GoBuildingRunConfiguration)configuration).setRootDirectory(parentModuleRoot.getPath());
        }
      }
    }
  }

  @Override
  public boolean isApplicableFor(@NotNull GoRunConfigurationBase configuration) {
    return VgoProjectSettings.getInstance(configuration.getProject()).isIntegrationEnabled();
  }

  @Override
  public boolean isEnabledFor(@NotNull GoRunConfigurationBase applicableConfiguration,
                              @Nullable RunnerSettings runnerSettings) {
    // Once applicable, the extension is enabled for every runner.
    return true;
  }
}
