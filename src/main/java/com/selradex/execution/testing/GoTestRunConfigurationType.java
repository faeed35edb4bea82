/*
 * Registers the "Go Test" run configuration type with a single factory, whose template
 * configurations are GoTestRunConfiguration instances named "Go Test". Producers reach that
 * factory through getInstance().getFactory(), so every test configuration they create belongs to
 * this type.
 */
package com.selradex.execution.testing;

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
 * The "Go Test" run configuration type: runs the tests of a package, files or a directory.
 */
public class GoTestRunConfigurationType extends ConfigurationTypeBase {
  @NonNls public static final String ID = "GoTestRunConfiguration";
  @NonNls private static final String FACTORY_ID = "Go Test";

  @NotNull private final GoConfigurationFactoryBase myFactory;

  public GoTestRunConfigurationType() {
    super(ID, GoBundle.message("go.test.run.configuration.display.name"),
          GoBundle.message("go.test.run.configuration.description"), GoIcons.TEST_RUN);
    // The factory is built after super because it needs this type; getType() hands the type to
    // each new template.
    myFactory = new GoConfigurationFactoryBase(this) {
      @NotNull
      @Override
      public String getId() {
        return FACTORY_ID;
      }

      @NotNull
      @Override
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new GoTestRunConfiguration(project, "Go Test", getType());
      }
    };
    addFactory(myFactory);
  }

  @NotNull
  public GoConfigurationFactoryBase getFactory() {
    return myFactory;
  }

  @NotNull
  public static GoTestRunConfigurationType getInstance() {
    // Looks up the registered extension and fails when it is absent, so callers get the platform's
    // registered instance, not a new one.
    return ConfigurationType.CONFIGURATION_TYPE_EP.findExtensionOrFail(GoTestRunConfigurationType.class);
  }
}
