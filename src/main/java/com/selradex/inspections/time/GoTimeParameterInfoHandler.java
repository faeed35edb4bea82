/*
 * Shows a parameter-info hint that describes the Go time layout token under the caret in a
 * GoTimeFile. When the hint is created, findElementForParameterInfo looks up the token at the
 * caret and hands it to the platform as the single item. showParameterInfo then pins the hint to
 * the start of the file. On each caret move, findElementForUpdatingParameterInfo keeps the hint
 * open only while the host editor's caret stays inside the injection host, and updateParameterInfo
 * swaps in the token now under the caret. updateUI turns that token into text through
 * DESCRIPTIONS, and DumbAware lets all of this run while indexes are being built.
 */
package com.selradex.inspections.time;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.util.ObjectUtils;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.Map.entry;

/**
 * The owner element is the whole layout file rather than a call, and each displayed item is a
 * lexer token type, so the hint shows one token's meaning at a time.
 */
public class GoTimeParameterInfoHandler implements ParameterInfoHandler<GoTimeFile, GoTimeToken>, DumbAware {
  /**
   * Text shown in the hint for each token type; Map.ofEntries builds an immutable map and fails at
   * class initialization if a key appears twice, and a token type missing here makes updateUI pass
   * a null description.
   */
  public static final Map<GoTimeToken, String> DESCRIPTIONS = Map.ofEntries(
                                                                       entry(GoTimeToken.TEXT, "Text fragment"),
                                                                       entry(GoTimeToken.LONG_MONTH, "Month (full)"),
                                                                       entry(GoTimeToken.MONTH, "Month (short)"),
                                                                       entry(GoTimeToken.LONG_WEEK_DAY, "Day of week (full)"),
                                                                       entry(GoTimeToken.WEEK_DAY, "Day of week (short)"),
                                                                       entry(GoTimeToken.TZ, "Time zone"),
                                                                       entry(GoTimeToken.ZERO_MONTH, "Month (zero-padded)"),
                                                                       entry(GoTimeToken.ZERO_DAY, "Day of month (zero-padded)"),
                                                                       entry(GoTimeToken.ZERO_HOUR12, "12-hour (zero-padded)"),
                                                                       entry(GoTimeToken.ZERO_MINUTE, "Minute (zero-padded)"),
                                                                       entry(GoTimeToken.ZERO_SECOND, "Second (zero-padded)"),
                                                                       entry(GoTimeToken.ZERO_YEAR, "Year (two-digit)"),
                                                                       entry(GoTimeToken.ZERO_YEAR_DAY, "Day of year (three-digit zero-padded)"),
                                                                       entry(GoTimeToken.HOUR, "24-hour (zero-padded)"),
                                                                       entry(GoTimeToken.NUM_MONTH, "Month (no padding)"),
                                                                       entry(GoTimeToken.LONG_YEAR, "Year (four-digit)"),
                                                                       entry(GoTimeToken.DAY, "Day of month (no padding)"),
                                                                       entry(GoTimeToken.UNDER_DAY, "Day of month (space-padded)"),
                                                                       entry(GoTimeToken.UNDER_YEAR, "Day of year (three-digit space-padded)"),
                                                                       entry(GoTimeToken.HOUR12, "12-hour (no padding)"),
                                                                       entry(GoTimeToken.MINUTE, "Minute (no padding)"),
                                                                       entry(GoTimeToken.SECOND, "Second (no padding)"),
                                                                       entry(GoTimeToken.PM_BIG, "AM/PM marker"),
                                                                       entry(GoTimeToken.PM_SMALL, "am/pm marker"),
                                                                       entry(GoTimeToken.NUM_SECONDS_TZ, "Time zone offset \u00b1hhmmss"),
                                                                       entry(GoTimeToken.NUM_COLON_SECONDS_TZ, "Time zone offset \u00b1hh:mm:ss"),
                                                                       entry(GoTimeToken.NUM_TZ, "Time zone offset \u00b1hhmm"),
                                                                       entry(GoTimeToken.NUM_COLON_TZ, "Time zone offset \u00b1hh:mm"),
                                                                       entry(GoTimeToken.NUM_SHORT_TZ, "Time zone offset \u00b1hh"),
                                                                       entry(GoTimeToken.ISO_8601_SECONDS_TZ, "Time zone offset \u00b1hhmmss, Z for UTC"),
                                                                       entry(GoTimeToken.ISO_8601_COLON_SECONDS_TZ, "Time zone offset \u00b1hh:mm:ss, Z for UTC"),
                                                                       entry(GoTimeToken.ISO_8601_TZ, "Time zone offset \u00b1hhmm, Z for UTC"),
                                                                       entry(GoTimeToken.ISO_8601_COLON_TZ, "Time zone offset \u00b1hh:mm, Z for UTC"),
                                                                       entry(GoTimeToken.ISO_8601_SHORT_TZ, "Time zone offset \u00b1hh, Z for UTC"),
                                                                       entry(GoTimeToken.FRAC_SECOND0, "Fractional second"),
                                                                       entry(GoTimeToken.FRAC_SECOND9, "Fractional second (no trailing zeros)")
  );

  @Override
  public @Nullable GoTimeFile findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    // Any file other than a time layout file yields null, so no hint is created.
    GoTimeFile file = ObjectUtils.tryCast(context.getFile(), GoTimeFile.class);
    if (file == null) {
      return null;
    }

    // When the caret sits on no token, for example past the end of the layout, no item is set, but
    // the file is still returned as the owner.
    GoTimeToken token = getTimeToken(file, context.getOffset());
    if (token != null) {
      context.setItemsToShow(new Object[]{token});
    }

    return file;
  }

  @Override
  public void showParameterInfo(@NotNull GoTimeFile element, @NotNull CreateParameterInfoContext context) {
    // Anchoring at the file start rather than at the token keeps the hint in one place while the
    // caret moves between tokens, because updates only change its content.
    int startOffset = element.getTextRange().getStartOffset();
    context.showHint(element, startOffset, this);
  }

  @Override
  public @Nullable GoTimeFile findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    GoTimeFile file = ObjectUtils.tryCast(context.getFile(), GoTimeFile.class);

    // In an injected fragment the context editor is an EditorWindow over the injected text, so the
    // caret is read from the delegate host editor to get an offset in the host document, which is
    // the coordinate space of the host's text range.
    Editor editor = context.getEditor();
    if (file != null && editor instanceof EditorWindow) {
      Editor hostEditor = ((EditorWindow)editor).getDelegate();
      int hostOffset = hostEditor.getCaretModel().getOffset();
      PsiLanguageInjectionHost host =
        InjectedLanguageManager.getInstance(context.getProject()).getInjectionHost(file);
      // Returning null once the host caret leaves the string literal closes the hint; for a plain
      // editor or a missing host the file is kept and the hint stays.
      if (host != null && !host.getTextRange().contains(hostOffset)) {
        return null;
      }
    }

    return file;
  }

  @Override
  public void updateParameterInfo(@NotNull GoTimeFile file, @NotNull UpdateParameterInfoContext context) {
    // Writing into slot 0 of the array the platform shows makes the description follow the caret;
    // if the caret is on no token or nothing is shown, the previous description stays.
    GoTimeToken token = getTimeToken(file, context.getOffset());
    Object[] objectsToView = context.getObjectsToView();
    if (token != null && objectsToView != null && objectsToView.length > 0) {
      objectsToView[0] = token;
    }
  }

  @Override
  public void updateUI(GoTimeToken token, @NotNull ParameterInfoUIContext context) {
    // Null when the token has no entry in DESCRIPTIONS.
    String description = DESCRIPTIONS.get(token);
    // A highlight range of 0 to 0 with all flags false shows the description as plain text with no
    // highlighted part.
    context.setupUIComponentPresentation(description, 0, 0, false, false, false, context.getDefaultParameterColor());
  }

  @Override
  public boolean isWhitespaceSensitive() {
    // Spaces inside a layout are part of its text fragments, so this returns true and the handler
    // treats them as meaningful.
    return true;
  }

  /**
   * findElementAt returns the leaf at the offset, and the leaf keeps the lexer's token type even
   * though the parser wraps it in a TEXT or PLACEHOLDER node; null is returned when there is no
   * leaf or its type is not a GoTimeToken.
   */
  private static @Nullable GoTimeToken getTimeToken(@NotNull GoTimeFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    return element != null ? ObjectUtils.tryCast(element.getNode().getElementType(), GoTimeToken.class) : null;
  }
}
