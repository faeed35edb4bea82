// Stand-in for the host: the code style options every language has (wrapping, comments, indents).
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonCodeStyleSettings {
  public static final int DO_NOT_WRAP = 0x00;
  public static final int WRAP_AS_NEEDED = 0x01;
  public static final int WRAP_ALWAYS = 0x02;
  public static final int WRAP_ON_EVERY_ITEM = 0x04;

  /** Marks an int option that holds one of the wrap constants above. */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface WrapConstant {
  }

  @Nullable private final Language myLanguage;
  private final IndentOptions myIndentOptions = new IndentOptions();

  /** Columns; -1 means the default of the whole code style. */
  public int RIGHT_MARGIN = -1;
  public boolean LINE_COMMENT_AT_FIRST_COLUMN = true;
  @WrapConstant
  public int CALL_PARAMETERS_WRAP = DO_NOT_WRAP;
  public boolean CALL_PARAMETERS_LPAREN_ON_NEXT_LINE;
  public boolean CALL_PARAMETERS_RPAREN_ON_NEXT_LINE;
  public boolean KEEP_LINE_BREAKS = true;
  public int KEEP_BLANK_LINES_IN_CODE = 2;

  public CommonCodeStyleSettings(@Nullable Language language) {
    myLanguage = language;
  }

  @Nullable
  public Language getLanguage() {
    return myLanguage;
  }

  @NotNull
  public IndentOptions getIndentOptions() {
    return myIndentOptions;
  }

  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER;
    public boolean KEEP_INDENTS_ON_EMPTY_LINES;
  }
}
