/*
 * Defines the Go application run configuration type with one factory, which creates template
 * configurations named "Go". The factory is built and registered in the constructor, and
 * getFactory returns that same instance; getInstance looks the type up among the registered
 * configuration type extensions.
 */
package com.selradex.execution.application;

import com.selradex.GoIcons;
import com.selradex.execution.GoConfigurationFactoryBase;
import com.selradex.i18n.GoBundle;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The "Go Build" run configuration type: builds a package, files or a directory with go build and
 * runs the result.
 */
public class GoApplicationRunConfigurationType extends ConfigurationTypeBase {
  @NonNls public static final String ID = "GoApplicationRunConfiguration";
  /**
   * The factory's id, distinct from the type ID.
   */
  @NonNls private static final String FACTORY_ID = "Go Application";

  @NotNull private final GoConfigurationFactoryBase myFactory;

  public GoApplicationRunConfigurationType() {
    super(ID, GoBundle.message("go.execution.application.run.configuration.display.name"),
          GoBundle.message("go.execution.application.run.configuration.description"), GoIcons.APPLICATION_RUN);
    myFactory = new GoConfigurationFactoryBase(this) {
      @NotNull
      @Override
      public String getId() {
        return FACTORY_ID;
      }

      @NotNull
      @Override
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Template configuration created by the factory, named "Go".
        return new GoApplicationConfiguration(project, "Go", getType());
      }
    };
    addFactory(myFactory);
  }

  @NotNull
  public GoConfigurationFactoryBase getFactory() {
    return myFactory;
  }

  @NotNull
  public static GoApplicationRunConfigurationType getInstance() {
    // findExtensionOrFail throws when this type is not registered, so callers never get null.
    return ConfigurationType.CONFIGURATION_TYPE_EP.findExtensionOrFail(GoApplicationRunConfigurationType.class);
  }
}
