/*
 * Parses Go module file text (module, go, toolchain, require, replace, exclude and retract
 * directives) with the plugin's lexer and parser through the host's PsiBuilder, then checks the
 * tree it builds. One test expects every directive kind to parse with no error nodes and checks
 * the text of nested nodes. The other checks where errors land in a broken file and that parsing
 * goes on after them. The helpers parse text into a root node and search it depth-first by element
 * type.
 */
package com.selradex.vgo.mod;

import com.selradex.vgo.mod.parser.VgoParser;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VgoParserTest {
  @Test
  void everyDirectiveParses() {
    String text = "module example.com/m\n\n" +
                  "go 1.21\n\n" +
                  "toolchain go1.21.5\n\n" +
                  "require (\n\tgolang.org/x/text v0.3.0 // indirect\n\tgithub.com/a/b v1.0.0\n)\n\n" +
                  "replace example.com/old v1.0.0 => ../local\n\n" +
                  "exclude example.com/bad v1.2.3\n\n" +
                  "retract (\n\t[v1.0.0, v1.0.5] // broken\n\tv1.1.0\n)\n";
    ASTNode root = parse(text);
    // The root text must equal the input char for char, so no whitespace, comment or token may be
    // lost; a dropped token fails here before any structural check.
    assertEquals(text, root.getText());
    // Error markers from PsiBuilder become ERROR_ELEMENT nodes, so an empty list means the parser
    // reported no error anywhere in the tree.
    assertTrue(all(root, TokenType.ERROR_ELEMENT).isEmpty());
    assertEquals("module example.com/m", only(root, VgoTypes.MODULE_DIRECTIVE).getText());
    // only() also asserts there is exactly one go directive; findChildByType looks at direct
    // children only, so GO_VERSION must sit right under the directive.
    assertEquals("1.21", only(root, VgoTypes.GO_VERSION_DIRECTIVE).findChildByType(VgoTypes.GO_VERSION).getText());
    List<ASTNode> specs = all(only(root, VgoTypes.REQUIRE_DIRECTIVE), VgoTypes.MODULE_SPEC);
    assertEquals(2, specs.size());
    // the "// indirect" comment belongs to its spec
    assertEquals("golang.org/x/text v0.3.0 // indirect", specs.get(0).getText());
    ASTNode replacement = only(root, VgoTypes.REPLACEMENT);
    // A replacement holds two module specs: the old module with its version and the target; the
    // target here is a local path with no version and is still a MODULE_SPEC.
    assertEquals(2, all(replacement, VgoTypes.MODULE_SPEC).size());
    assertEquals("../local", all(replacement, VgoTypes.MODULE_SPEC).get(1).getText());
    assertEquals(1, all(only(root, VgoTypes.EXCLUDE_DIRECTIVE), VgoTypes.MODULE_SPEC).size());
    assertEquals(2, all(only(root, VgoTypes.RETRACT_DIRECTIVE), VgoTypes.RETRACT_SPEC).size());
    // The bracketed range stays one VERSION_RANGE node, comma and space included; the plain v1.1.0
    // line is the second RETRACT_SPEC and has no range.
    assertEquals("[v1.0.0, v1.0.5]", only(root, VgoTypes.VERSION_RANGE).getText());
  }

  @Test
  void brokenFileGetsErrorsWhereItBreaks() {
    // The require line has no version and frobnicate is no directive, so two errors are expected,
    // while go 1.20 on the last line must still parse.
    String text = "module example.com/m\nrequire example.com/x\nfrobnicate a b\ngo 1.20\n";
    ASTNode root = parse(text);
    assertEquals(text, root.getText());
    List<ASTNode> errors = all(root, TokenType.ERROR_ELEMENT);
    assertEquals(2, errors.size());
    // the version is missing after the path, inside the require directive
    assertEquals(text.indexOf("\nfrobnicate"), errors.get(0).getStartOffset());
    // The error's parent is the MODULE_SPEC, so the incomplete spec is still closed as a node
    // around it.
    assertEquals(VgoTypes.MODULE_SPEC, errors.get(0).getTreeParent().getElementType());
    // an unknown directive is an error over its line, and the next line still parses
    assertEquals("frobnicate a b", errors.get(1).getText());
    assertEquals("go 1.20", only(root, VgoTypes.GO_VERSION_DIRECTIVE).getText());
  }

  /**
   * Runs the lexer and parser without a file or project: the definition gives PsiBuilder its token
   * sets and the root element type, and parse returns the finished tree.
   */
  private static ASTNode parse(String text) {
    VgoParserDefinition definition = new VgoParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, new VgoLexer(), text);
    return new VgoParser().parse(definition.getFileNodeType(), builder);
  }

  /**
   * Fails, naming the type, unless exactly one node of that type occurs anywhere under root, root
   * itself included.
   */
  private static ASTNode only(ASTNode root, IElementType type) {
    List<ASTNode> found = all(root, type);
    assertEquals(1, found.size(), "number of " + type);
    return found.get(0);
  }

  private static List<ASTNode> all(ASTNode root, IElementType type) {
    List<ASTNode> result = new ArrayList<>();
    collect(root, type, result);
    return result;
  }

  /**
   * Pre-order walk: a node is added before its children, so results come in document order, which
   * the tests rely on when they use get(0) and get(1).
   */
  private static void collect(ASTNode node, IElementType type, List<ASTNode> result) {
    if (node.getElementType() == type) result.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      collect(child, type, result);
    }
  }
}
