/*
 * Maps Vgo lexer tokens to editor colour keys. getHighlightingLexer supplies a VgoLexer, and
 * getTokenHighlights is asked for the keys of each token that lexer yields. The static ATTRIBUTES
 * table is filled once when the class loads and is only read afterwards. Keywords, the go version,
 * comments and bad characters each get their own key.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.vgo.mod.VgoLexer;
import com.selradex.vgo.mod.VgoParserDefinition;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VgoSyntaxHighlighter extends SyntaxHighlighterBase {

    /**
     * Any token type without an entry makes get return null, and pack(null) gives an empty key
     * array, so such tokens keep the default text colour.
     */
    private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

    static {
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.GO_KEYWORD, VgoTypes.GO);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.GO_VERSION, VgoTypes.GO_VERSION);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.MODULE_KEYWORD, VgoTypes.MODULE);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.REQUIRE_KEYWORD, VgoTypes.REQUIRE);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.REPLACE_KEYWORD, VgoTypes.REPLACE);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.EXCLUDE_KEYWORD, VgoTypes.EXCLUDE);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.RETRACT_KEYWORD, VgoTypes.RETRACT);
        // Comments are keyed by the parser definition's COMMENT token rather than a VgoTypes
        // entry.
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.COMMENT, VgoParserDefinition.COMMENT);
        fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.BAD_CHARACTER, TokenType.BAD_CHARACTER);
    }

    @NotNull
    @Override
    public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
        return pack(ATTRIBUTES.get(tokenType));
    }

    @NotNull
    @Override
    public Lexer getHighlightingLexer() {
        // A fresh lexer on each call, so no lexer state is shared between callers.
        return new VgoLexer();
    }
}
