// Stand-in for the host: LazyRunConfigurationProducer, makes run configurations of one factory from places in the code.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> {
  public abstract @NotNull ConfigurationFactory getConfigurationFactory();

  protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                           @NotNull Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

  /** A new configuration of the factory, set up from the context, or null if the context does not fit. */
  public @Nullable ConfigurationFromContext createConfigurationFromContext(@NotNull ConfigurationContext context) {
    PsiElement element = context.getPsiLocation();
    if (element == null) return null;
    @SuppressWarnings("unchecked")
    T configuration = (T)getConfigurationFactory().createTemplateConfiguration(context.getProject());
    Ref<PsiElement> sourceElement = new Ref<>(element);
    if (!setupConfigurationFromContext(configuration, context, sourceElement)) return null;
    return new ConfigurationFromContext(configuration, sourceElement.get());
  }
}
