/*
 * Holds the colour keys used by the Vgo syntax highlighter. Each key is created with an external
 * name and a platform default to fall back on when a colour scheme does not set that name.
 * Keywords fall back to the keyword colour, both version keys to the number colour, comments to
 * the line-comment colour and bad characters to the bad-character style. The private constructor
 * keeps the class a holder of constants only.
 */
package com.selradex.vgo.mod.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class VgoSyntaxHighlightingColors {

    /**
     * The string is the key's external name, under which colour schemes save user settings;
     * renaming it loses those saved colours.
     */
    public static final TextAttributesKey GO_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_GO_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey GO_VERSION =
            TextAttributesKey.createTextAttributesKey("VGO_GO_VERSION", DefaultLanguageHighlighterColors.NUMBER);

    public static final TextAttributesKey MODULE_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_MODULE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey REQUIRE_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_REQUIRE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey REPLACE_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_REPLACE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey EXCLUDE_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_EXCLUDE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey RETRACT_KEYWORD =
            TextAttributesKey.createTextAttributesKey("VGO_RETRACT_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);

    public static final TextAttributesKey MODULE_VERSION =
            TextAttributesKey.createTextAttributesKey("VGO_MODULE_VERSION", DefaultLanguageHighlighterColors.NUMBER);

    /**
     * This external name has no VGO_ prefix, so schemes store the setting under the plain name
     * COMMENT.
     */
    public static final TextAttributesKey COMMENT =
            TextAttributesKey.createTextAttributesKey("COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);

    public static final TextAttributesKey BAD_CHARACTER =
            TextAttributesKey.createTextAttributesKey("VGO_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);

    private VgoSyntaxHighlightingColors() {
    }
}
