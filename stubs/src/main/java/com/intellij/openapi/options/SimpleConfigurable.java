// Stand-in for the host: SimpleConfigurable, a ConfigurableBase made from a form class and a settings getter.
package com.intellij.openapi.options;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class SimpleConfigurable<UI extends ConfigurableUi<S>, S> extends ConfigurableBase<UI, S> {
  private final Class<UI> myUiClass;
  private final Supplier<? extends S> mySettingsGetter;

  private SimpleConfigurable(@NotNull String id, @Nls @NotNull String displayName, @NotNull Class<UI> uiClass,
                             @NotNull Supplier<? extends S> settingsGetter) {
    super(id, displayName, id);
    myUiClass = uiClass;
    mySettingsGetter = settingsGetter;
  }

  public static <UI extends ConfigurableUi<S>, S> @NotNull SimpleConfigurable<UI, S> create(
    @NotNull String id, @Nls @NotNull String displayName, @NotNull Class<UI> uiClass, @NotNull Supplier<? extends S> settingsGetter) {
    return new SimpleConfigurable<>(id, displayName, uiClass, settingsGetter);
  }

  @Override
  protected @NotNull S getSettings() {
    return mySettingsGetter.get();
  }

  @Override
  protected UI createUi() {
    try {
      java.lang.reflect.Constructor<UI> constructor = myUiClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + myUiClass.getName(), e);
    }
  }
}
