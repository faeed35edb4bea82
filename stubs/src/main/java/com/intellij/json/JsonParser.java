// Stand-in for the host: the parser of JSON, values into objects, arrays, properties and literals.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

final class JsonParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      if (!parseValue(builder)) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("JSON value expected");
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean parseValue(@NotNull PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == JsonElementTypes.L_CURLY) {
      parseContainer(builder, JsonElementTypes.R_CURLY, JsonElementTypes.OBJECT, true);
    }
    else if (type == JsonElementTypes.L_BRACKET) {
      parseContainer(builder, JsonElementTypes.R_BRACKET, JsonElementTypes.ARRAY, false);
    }
    else if (type == JsonElementTypes.DOUBLE_QUOTED_STRING) literal(builder, JsonElementTypes.STRING_LITERAL);
    else if (type == JsonElementTypes.NUMBER) literal(builder, JsonElementTypes.NUMBER_LITERAL);
    else if (type == JsonElementTypes.TRUE || type == JsonElementTypes.FALSE) literal(builder, JsonElementTypes.BOOLEAN_LITERAL);
    else if (type == JsonElementTypes.NULL) literal(builder, JsonElementTypes.NULL_LITERAL);
    else return false;
    return true;
  }

  private static void literal(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
  }

  /** An object ({@code {"a": 1, ...}}) or an array ({@code [1, ...]}). */
  private static void parseContainer(@NotNull PsiBuilder builder, @NotNull IElementType close, @NotNull IElementType type,
                                     boolean properties) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != close) {
      boolean parsed = properties ? parseProperty(builder) : parseValue(builder);
      if (!parsed) {
        builder.error(properties ? "Property expected" : "Value expected");
        builder.advanceLexer();
        continue;
      }
      if (builder.getTokenType() == JsonElementTypes.COMMA) builder.advanceLexer();
      else if (builder.getTokenType() != close) builder.error("',' expected");
    }
    if (builder.getTokenType() == close) builder.advanceLexer();
    else builder.error("'" + close + "' expected");
    marker.done(type);
  }

  private static boolean parseProperty(@NotNull PsiBuilder builder) {
    // Only a double-quoted string starts a property here, while the platform's JSON grammar also
    // accepts single-quoted strings and bare identifiers as property names.
    if (builder.getTokenType() != JsonElementTypes.DOUBLE_QUOTED_STRING) return false;
    PsiBuilder.Marker property = builder.mark();
    literal(builder, JsonElementTypes.STRING_LITERAL);
    if (builder.getTokenType() == JsonElementTypes.COLON) {
      builder.advanceLexer();
      if (!parseValue(builder)) builder.error("Value expected");
    }
    else {
      builder.error("':' expected");
    }
    property.done(JsonElementTypes.PROPERTY);
    return true;
  }
}
