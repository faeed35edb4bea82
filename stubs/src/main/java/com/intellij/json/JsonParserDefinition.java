// Stand-in for the host: the parser definition of JSON, which builds the JSON PSI.
package com.intellij.json;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonNullLiteral;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

/**
 * Declares fewer members than the IntelliJ ASTNode, which also has, for example, findChildByType
 * over a TokenSet and copyable user data.
 */
final class JsonParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new JsonLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new JsonParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return JsonElementTypes.FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    // Gives no comment tokens in this stub, unlike the IntelliJ JSON parser definition, which
    // names its line and block comment tokens.
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // Only double-quoted strings count as string literals here; the IntelliJ definition also
    // counts single-quoted ones.
    return TokenSet.create(JsonElementTypes.DOUBLE_QUOTED_STRING);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == JsonElementTypes.OBJECT) return new JsonObject(node);
    if (type == JsonElementTypes.ARRAY) return new JsonArray(node);
    if (type == JsonElementTypes.PROPERTY) return new JsonProperty(node);
    if (type == JsonElementTypes.STRING_LITERAL) return new JsonStringLiteral(node);
    if (type == JsonElementTypes.NUMBER_LITERAL) return new JsonNumberLiteral(node);
    if (type == JsonElementTypes.BOOLEAN_LITERAL) return new JsonBooleanLiteral(node);
    if (type == JsonElementTypes.NULL_LITERAL) return new JsonNullLiteral(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JsonFile(viewProvider);
  }
}
