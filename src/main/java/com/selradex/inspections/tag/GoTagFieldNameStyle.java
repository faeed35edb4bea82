/*
 * Converts a Go struct field name into a tag key spelling in one of four named styles. Each style
 * splits the name into words with NameUtilCore and rejoins them its own way. Instances compare by
 * name alone, and the fixed list of styles sets their order. The last chosen style is stored by
 * name in PropertiesComponent and is read back to decide which style getStyles offers first.
 * guessStyle infers a style from an existing tag value.
 */
package com.selradex.inspections.tag;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.NameUtilCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagFieldNameStyle implements Function<String, String> {
  private static final String LAST_USED_STYLE_KEY = "GO_TAG_FIELD_NAME_STYLE";
  
  /**
   * For "userName", split into "user" and "Name", the four styles give "user_name", "user-name",
   * "userName" and "UserName".
   */
  static final GoTagFieldNameStyle SNAKE_CASE = new GoTagFieldNameStyle("snake", GoTagFieldNameStyle::snakeCase);
  static final GoTagFieldNameStyle LISP_CASE = new GoTagFieldNameStyle("lisp", GoTagFieldNameStyle::lispCase);
  static final GoTagFieldNameStyle CAMEL_CASE = new GoTagFieldNameStyle("camel", GoTagFieldNameStyle::camelCase);
  static final GoTagFieldNameStyle PASCAL_CASE = new GoTagFieldNameStyle("pascal", GoTagFieldNameStyle::pascalCase);
  /**
   * SNAKE_CASE comes first, so it is the fallback when no valid style name is stored.
   */
  private static final List<GoTagFieldNameStyle> STYLES =
    List.of(SNAKE_CASE, LISP_CASE, CAMEL_CASE, PASCAL_CASE);
  private final String myName;
  private final Function<String, String> myStyleFunction;

  private GoTagFieldNameStyle(@NotNull String name,
                              @NotNull Function<String, String> styleFunction) {
    myName = name;
    myStyleFunction = styleFunction;
  }

  private @NotNull String getName() {
    return myName;
  }

  @Override
  public String apply(String s) {
    return myStyleFunction.apply(s);
  }

  @Override
  public String toString() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the name, yet getStyles compares by identity; that works because every
    // style handed out is one of these four constants.
    return o instanceof GoTagFieldNameStyle && Objects.equals(myName, ((GoTagFieldNameStyle)o).myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName);
  }

  private @NotNull static String snakeCase(@NotNull String fieldName) {
    return Arrays.stream(NameUtilCore.nameToWords(fieldName)).map(StringUtil::toLowerCase).collect(Collectors.joining("_"));
  }

  private @NotNull static String lispCase(@NotNull String fieldName) {
    return Arrays.stream(NameUtilCore.nameToWords(fieldName)).map(StringUtil::toLowerCase).collect(Collectors.joining("-"));
  }

  private @NotNull static String pascalCase(@NotNull String fieldName) {
    return Arrays.stream(NameUtilCore.nameToWords(fieldName)).map(Strings::capitalize).collect(Collectors.joining());
  }

  private @NotNull static String camelCase(@NotNull String fieldName) {
    // Built from the Pascal form by lowering its first letter, so "UserName" becomes "userName".
    return StringUtil.decapitalize(pascalCase(fieldName));
  }

  static @NotNull List<GoTagFieldNameStyle> getStyles() {
    GoTagFieldNameStyle lastUsed = getLastUsedStyle();
    // The last used style always comes from STYLES, so the identity check skips exactly one entry
    // and the list holds all four styles once each.
    List<GoTagFieldNameStyle> result = new ArrayList<>(STYLES.size());
    result.add(lastUsed);
    for (GoTagFieldNameStyle style : STYLES) {
      if (style != lastUsed) {
        result.add(style);
      }
    }
    return result;
  }

  static @Nullable GoTagFieldNameStyle guessStyle(@Nullable String name) {
    // Null, empty and a lone "-" give no guess, so the caller has to pick a style itself.
    if (StringUtil.isEmpty(name) || "-".equals(name)) {
      return null;
    }
    // The underscore test runs first, so "a_b-c" counts as snake. A single lowercase word such as
    // "name" falls through to camel.
    if (name.contains("_")) return SNAKE_CASE;
    if (name.contains("-")) return LISP_CASE;
    if (Character.isUpperCase(name.charAt(0))) return PASCAL_CASE;
    return CAMEL_CASE;
  }

  static @NotNull GoTagFieldNameStyle getLastUsedStyle() {
    // An unset key or an unknown stored name finds no match, so SNAKE_CASE is returned.
    String styleName = PropertiesComponent.getInstance().getValue(LAST_USED_STYLE_KEY);
    GoTagFieldNameStyle result = ContainerUtil.find(STYLES, style -> style.getName().equals(styleName));
    return result != null ? result : STYLES.get(0);
  }

  public static void setLastUsedStyle(@Nullable GoTagFieldNameStyle lastUsedStyle) {
    // Null stores no style name, so the next getLastUsedStyle falls back to snake case.
    PropertiesComponent.getInstance().setValue(LAST_USED_STYLE_KEY, lastUsedStyle != null ? lastUsedStyle.getName() : null);
  }
}
