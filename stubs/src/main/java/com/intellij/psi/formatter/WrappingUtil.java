// Stand-in for the host: maps a wrap option of the code style to a wrap type.
package com.intellij.psi.formatter;

import com.intellij.formatting.WrapType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class WrappingUtil {
  @NotNull
  public static WrapType getWrapType(@CommonCodeStyleSettings.WrapConstant int setting) {
    switch (setting) {
      case CommonCodeStyleSettings.WRAP_ALWAYS:
        return WrapType.ALWAYS;
      case CommonCodeStyleSettings.WRAP_AS_NEEDED:
        return WrapType.NORMAL;
      case CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM:
        return WrapType.CHOP_DOWN_IF_LONG;
      default:
        return WrapType.NONE;
    }
  }
}
