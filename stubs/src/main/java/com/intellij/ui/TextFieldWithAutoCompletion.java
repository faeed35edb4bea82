// Stand-in for the host: TextFieldWithAutoCompletion, a text field that offers completion from a list of variants.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithAutoCompletion<T> extends EditorTextField {
  private final StringsCompletionProvider myProvider;

  /**
   * The variants are only stored here and showCompletionHint is ignored, so no completion is
   * offered, unlike the platform field, which completes from the variants while typing.
   */
  public TextFieldWithAutoCompletion(@Nullable Project project, @NotNull StringsCompletionProvider provider,
                                     boolean showCompletionHint, @Nullable String text) {
    super(text == null ? "" : text, project, null);
    myProvider = provider;
  }

  public static @NotNull TextFieldWithAutoCompletion<String> create(@Nullable Project project, @NotNull Collection<String> items,
                                                                  @Nullable Icon icon, boolean showCompletionHint, @Nullable String text) {
    return new TextFieldWithAutoCompletion<>(project, new StringsCompletionProvider(items, icon), showCompletionHint, text);
  }

  public void setVariants(@NotNull Collection<String> variants) {
    myProvider.setItems(variants);
  }

  /** The offered strings, each with an icon. */
  public static class StringsCompletionProvider {
    private final List<String> myItems = new ArrayList<>();
    private final @Nullable Icon myIcon;

    public StringsCompletionProvider(@NotNull Collection<String> items, @Nullable Icon icon) {
      myItems.addAll(items);
      myIcon = icon;
    }

    public void setItems(@NotNull Collection<String> items) {
      myItems.clear();
      myItems.addAll(items);
    }

    protected @Nullable Icon getIcon(@NotNull String item) {
      return myIcon;
    }
  }
}
