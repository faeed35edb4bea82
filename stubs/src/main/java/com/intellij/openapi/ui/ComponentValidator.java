// Stand-in for the host: ComponentValidator, checks a form component and keeps the problem found.
package com.intellij.openapi.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComponentValidator {
  private static final String PROPERTY = "ComponentValidator";

  private Supplier<? extends ValidationInfo> myValidator;
  private JComponent myComponent;
  private ValidationInfo myValidationInfo;
  private boolean myEnabled;
  private @Nullable HyperlinkListener myHyperlinkListener;

  public ComponentValidator(@NotNull Disposable parentDisposable) {
    Disposer.register(parentDisposable, () -> {
      if (myComponent != null) myComponent.putClientProperty(PROPERTY, null);
    });
  }

  public static @NotNull Optional<ComponentValidator> getInstance(@NotNull JComponent component) {
    Object validator = component.getClientProperty(PROPERTY);
    return validator instanceof ComponentValidator ? Optional.of((ComponentValidator)validator) : Optional.empty();
  }

  public @NotNull ComponentValidator withValidator(@NotNull Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  /** Told of links clicked in the problems shown for the component (a dialog's problem, on a screen). */
  public @NotNull ComponentValidator withHyperlinkListener(@NotNull HyperlinkListener hyperlinkListener) {
    myHyperlinkListener = hyperlinkListener;
    return this;
  }

  void hyperlinkUpdate(@NotNull HyperlinkEvent event) {
    if (myHyperlinkListener != null) myHyperlinkListener.hyperlinkUpdate(event);
  }

  public @NotNull ComponentValidator installOn(@NotNull JComponent component) {
    myComponent = component;
    component.putClientProperty(PROPERTY, this);
    return this;
  }

  public @NotNull ComponentValidator andRegisterOnDocumentListener(@NotNull JTextComponent textComponent) {
    textComponent.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        revalidate();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        revalidate();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        revalidate();
      }
    });
    return this;
  }

  public @NotNull ComponentValidator andRegisterOnDocumentListener(@NotNull com.intellij.ui.EditorTextField textField) {
    textField.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
        revalidate();
      }
    });
    return this;
  }

  public @NotNull ComponentValidator andStartOnFocusLost() {
    if (myComponent != null) {
      myComponent.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          enableValidation();
          revalidate();
        }
      });
    }
    return this;
  }

  public void enableValidation() {
    myEnabled = true;
  }

  /** Runs the validator (once validation is enabled). */
  public void revalidate() {
    // Only stores the result; the host's validator also shows the problem on the component, as an
    // outline and tooltip.
    if (myEnabled && myValidator != null) myValidationInfo = myValidator.get();
  }

  public @Nullable ValidationInfo getValidationInfo() {
    return myValidationInfo;
  }
}
