/*
 * Parses build-constraint expressions with the plugin's build-tag lexer and parser outside any
 * project and inspects the raw tree. shape prints the nesting of the plugin's own element types,
 * and find returns the first error element in preorder or null. Each test also checks that the
 * tree's text equals the input.
 */
package com.selradex.inspections.buildTag;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.TokenType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoBuildParserTest {
  @Test
  void expressionParsesWithPrecedence() {
    // && binds tighter than ||, ! tighter than &&
    String text = "linux && (amd64 || arm64) || !cgo";
    // parse returns the file node, whose text must equal the input with nothing lost or added.
    ASTNode root = parse(text);
    assertEquals(text, root.getText());
    // The top expression is the file node's first child; OR's operands are the AND and the NOT,
    // which shows both precedence rules.
    assertEquals("OR(AND(TAG(linux),PAR(OR(TAG(amd64),TAG(arm64)))),NOT(TAG(cgo)))", shape(root.getFirstChildNode()));
  }

  @Test
  void brokenExpressionGetsAnErrorWhereItBreaks() {
    String text = "linux && || darwin";
    ASTNode root = parse(text);
    assertEquals(text, root.getText());
    // The first error element in preorder; the assertions below fail on null.
    ASTNode error = find(root);
    // between "&&" and "||", where an operand is missing
    assertTrue(error.getStartOffset() >= text.indexOf("&&") + 2 && error.getStartOffset() <= text.indexOf("||"));
    // The error lies under the AND node, so && was kept as an operator whose right operand is
    // missing.
    assertEquals(GoBuildElementType.AND, error.getTreeParent().getElementType());
    // a single '&' is no operator
    ASTNode bad = find(parse("a & b"));
    // In "a & b", offset 1 is the blank and 2 the lone '&'; the error must start at one of them.
    assertTrue(bad.getStartOffset() >= 1 && bad.getStartOffset() <= 2);
    // A valid expression with a version tag, negation and parentheses yields no error element.
    assertNull(find(parse("go1.21 && !(windows || plan9)")));
  }

  private static ASTNode parse(String text) {
    GoBuildParserDefinition definition = new GoBuildParserDefinition();
    // The builder couples the definition's token sets with a fresh GoBuildLexer over the text.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, new GoBuildLexer(), text);
    return new GoBuildParser().parse(definition.getFileNodeType(), builder);
  }

  /** The nodes of the tree with their tags, blanks and operators left out. */
  private static String shape(ASTNode node) {
    // Tags end the recursion and show their source text.
    if (node.getElementType() == GoBuildElementType.TAG) return "TAG(" + node.getText() + ")";
    StringBuilder sb = new StringBuilder(node.getElementType().toString()).append('(');
    String separator = "";
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Skips children that are not GoBuildElementType, such as tokens and blanks; separator stays
      // empty until the first kept child.
      if (!(child.getElementType() instanceof GoBuildElementType)) continue;
      sb.append(separator).append(shape(child));
      separator = ",";
    }
    return sb.append(')').toString();
  }

  private static ASTNode find(ASTNode node) {
    if (node.getElementType() == TokenType.ERROR_ELEMENT) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child);
      if (found != null) return found;
    }
    return null;
  }
}
