/*
 * Parses Go source with the plugin's lexer and parser and walks the raw tree. One test parses a
 * program mixing many declarations, statements and expressions and requires that the tree
 * reproduces the text, holds no error element and contains every listed element type. The other
 * parses broken code and checks where error elements land and that parsing goes on after them.
 * setUp must run before either test, since GoTypes' stub element types and the parsing of lazy
 * blocks rely on what it registers. collect gathers types and errors in one preorder walk, and
 * describe turns errors into text for failure messages.
 */
package com.selradex.parser;

import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.selradex.stubs.GoElementTypeFactorySupplierImpl;
import com.intellij.go.frontback.api.GoElementTypeFactorySupplier;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoParserTest {
  /**
   * Joined with "\n", and the final empty string gives the trailing newline. The test fails on any
   * error element, so each line added here must be valid Go; the constructs in it are what supply
   * the element types listed in the first test.
   */
  private static final String ALL_KINDS = String.join("\n",
    "package main",
    "",
    "import (",
    "\t\"fmt\"",
    "\tstr \"strings\"",
    ")",
    "",
    "const (",
    "\tA = iota",
    "\tB",
    ")",
    "",
    "var x, y int = 1, 2",
    "",
    "type (",
    "\tAlias = int",
    "\tPair[K comparable, V any] struct {",
    "\t\tKey   K `json:\"key\"`",
    "\t\tValue V",
    "\t\t*fmt.Stringer",
    "\t}",
    "\tNumber interface {",
    "\t\t~int | ~float64",
    "\t\tString() string",
    "\t}",
    "\tHandler func(ch <-chan int, m map[string][]*int) (n int, err error)",
    ")",
    "",
    "func (p *Pair[K, V]) Get(args ...string) K { return p.Key }",
    "",
    "func Map[T, U any](s []T, f func(T) U) []U {",
    "\tr := make([]U, 0, len(s))",
    "\tfor _, v := range s {",
    "\t\tr = append(r, f(v))",
    "\t}",
    "\treturn r",
    "}",
    "",
    "func main() {",
    "\tvar arr [3]int",
    "\tp := &Pair[string, int]{Key: \"a\", Value: -1}",
    "\tm := map[string]int{\"a\": 1}",
    "\tfor i := 0; i < len(arr); i++ {",
    "\t\tarr[i] += i * 2",
    "\t}",
    "\tif v, ok := m[\"a\"]; ok && v > 0 {",
    "\t\tfmt.Println(v)",
    "\t} else {",
    "\t\tx--",
    "\t}",
    "\tswitch y := interface{}(p).(type) {",
    "\tcase int, string:",
    "\tdefault:",
    "\t\t_ = y",
    "\t}",
    "\tswitch z := x; z {",
    "\tcase 1:",
    "\t\tfallthrough",
    "\tcase 2:",
    "\t}",
    "\tch := make(chan int, 1)",
    "\tgo func() { ch <- 1 }()",
    "\tselect {",
    "\tcase n := <-ch:",
    "\t\t_ = n",
    "\tdefault:",
    "\t}",
    "\tdefer str.ToUpper(\"a\")",
    "\ts := []byte(\"abc\")[1:2]",
    "\t_ = Map[int, string]",
    "\t_ = p.Get",
    "outer:",
    "\tfor {",
    "\t\tbreak outer",
    "\t}",
    "\tgoto end",
    "end:",
    "}",
    "");

  /**
   * Both registrations go to the shared application and must precede any parse; the cast takes the
   * test application to be an ApplicationImpl.
   */
  @BeforeAll
  static void setUp() {
    // the stub element types of GoTypes come from this application service
    ((ApplicationImpl)ApplicationManager.getApplication())
      .registerServiceInstance(GoElementTypeFactorySupplier.class, new GoElementTypeFactorySupplierImpl());
    // lazy blocks are parsed through the registered parser definition
    LanguageParserDefinitions.register(GoLanguage.INSTANCE, new GoParserDefinition());
  }

  @Test
  void everyKindOfDeclarationStatementAndExpressionParses() {
    // The file node for the whole program.
    ASTNode root = parse(ALL_KINDS);
    // Every character, whitespace included, must end up in some leaf, or the text would differ.
    assertEquals(ALL_KINDS, root.getText());
    List<ASTNode> errors = new ArrayList<>();
    Set<IElementType> types = new HashSet<>();
    // One preorder walk records each element type seen and each error element.
    collect(root, types, errors);
    // The message, listing each error's offset and parent type, is built only when the assertion
    // fails.
    assertTrue(errors.isEmpty(), () -> "unexpected errors: " + describe(errors));
    // Types that must occur at least once; one missing means its construct was parsed as another
    // kind of node.
    IElementType[] expected = {
      GoTypes.PACKAGE_CLAUSE, GoTypes.IMPORT_LIST, GoTypes.IMPORT_DECLARATION, GoTypes.IMPORT_SPEC,
      GoTypes.CONST_DECLARATION, GoTypes.CONST_SPEC, GoTypes.CONST_DEFINITION, GoTypes.VAR_DECLARATION,
      GoTypes.VAR_SPEC, GoTypes.VAR_DEFINITION, GoTypes.TYPE_DECLARATION, GoTypes.TYPE_SPEC, GoTypes.SPEC_TYPE,
      GoTypes.TYPE_PARAMETERS, GoTypes.TYPE_PARAMETER_DECLARATION, GoTypes.TYPE_PARAM_DEFINITION,
      GoTypes.STRUCT_TYPE, GoTypes.FIELD_DECLARATION, GoTypes.FIELD_DEFINITION, GoTypes.ANONYMOUS_FIELD_DEFINITION,
      GoTypes.TAG, GoTypes.INTERFACE_TYPE, GoTypes.CONSTRAINT_ELEM, GoTypes.CONSTRAINT_TERM, GoTypes.METHOD_SPEC,
      GoTypes.FUNCTION_TYPE, GoTypes.CHANNEL_TYPE, GoTypes.MAP_TYPE, GoTypes.ARRAY_OR_SLICE_TYPE,
      GoTypes.POINTER_TYPE, GoTypes.TYPE, GoTypes.TYPE_REFERENCE_EXPRESSION, GoTypes.TYPE_ARGUMENTS,
      GoTypes.TYPE_LIST, GoTypes.METHOD_DECLARATION, GoTypes.RECEIVER, GoTypes.FUNCTION_DECLARATION,
      GoTypes.SIGNATURE, GoTypes.PARAMETERS, GoTypes.PARAMETER_DECLARATION, GoTypes.PARAM_DEFINITION,
      GoTypes.RESULT, GoTypes.BLOCK, GoTypes.STATEMENT, GoTypes.SIMPLE_STATEMENT, GoTypes.SHORT_VAR_DECLARATION,
      GoTypes.ASSIGNMENT_STATEMENT, GoTypes.ASSIGN_OP, GoTypes.LEFT_HAND_EXPR_LIST, GoTypes.INC_DEC_STATEMENT,
      GoTypes.SEND_STATEMENT, GoTypes.RETURN_STATEMENT, GoTypes.FOR_STATEMENT, GoTypes.FOR_CLAUSE,
      GoTypes.RANGE_CLAUSE, GoTypes.IF_STATEMENT, GoTypes.ELSE_STATEMENT, GoTypes.EXPR_SWITCH_STATEMENT,
      GoTypes.EXPR_CASE_CLAUSE, GoTypes.TYPE_SWITCH_STATEMENT, GoTypes.TYPE_SWITCH_GUARD, GoTypes.TYPE_CASE_CLAUSE,
      GoTypes.SWITCH_START, GoTypes.FALLTHROUGH_STATEMENT, GoTypes.SELECT_STATEMENT, GoTypes.COMM_CLAUSE,
      GoTypes.COMM_CASE, GoTypes.RECV_STATEMENT, GoTypes.GO_STATEMENT, GoTypes.DEFER_STATEMENT,
      GoTypes.LABELED_STATEMENT, GoTypes.LABEL_DEFINITION, GoTypes.BREAK_STATEMENT, GoTypes.LABEL_REF,
      GoTypes.GOTO_STATEMENT, GoTypes.EMPTY_STATEMENT, GoTypes.CALL_EXPR, GoTypes.ARGUMENT_LIST,
      GoTypes.BUILTIN_CALL_EXPR, GoTypes.BUILTIN_ARGUMENT_LIST, GoTypes.REFERENCE_EXPRESSION, GoTypes.LITERAL,
      GoTypes.STRING_LITERAL, GoTypes.COMPOSITE_LIT, GoTypes.LITERAL_VALUE, GoTypes.ELEMENT, GoTypes.KEY,
      GoTypes.FIELD_NAME, GoTypes.VALUE, GoTypes.UNARY_EXPR, GoTypes.MUL_EXPR, GoTypes.CONDITIONAL_EXPR,
      GoTypes.AND_EXPR, GoTypes.INDEX_OR_SLICE_EXPR, GoTypes.TYPE_ASSERTION_EXPR, GoTypes.CONVERSION_EXPR,
      GoTypes.FUNCTION_LIT};
    // Only presence is checked, not counts or nesting.
    for (IElementType type : expected) {
      assertTrue(types.contains(type), "no " + type + " in the tree");
    }
  }

  @Test
  void brokenCodeGetsErrorElementsWhereItBreaks() {
    // "var = 1" lacks a name and "x := " lacks a value; the return and func g after them must
    // still parse.
    String text = "package main\n\nvar = 1\n\nfunc f() {\n\tx := \n\treturn\n}\n\nfunc g() {}\n";
    ASTNode root = parse(text);
    assertEquals(text, root.getText());
    List<ASTNode> errors = new ArrayList<>();
    Set<IElementType> types = new HashSet<>();
    collect(root, types, errors);
    // At least one error per break; recovery may add more, so a higher count is allowed.
    assertTrue(errors.size() >= 2, () -> "errors: " + describe(errors));
    // the name of the var spec is missing: the error sits in the declaration, before '='
    ASTNode first = errors.get(0);
    assertEquals(GoTypes.VAR_DECLARATION, first.getTreeParent().getElementType());
    // var + 3 is the end of the keyword, so the error must begin between there and "= 1".
    int var = text.indexOf("var");
    assertTrue(first.getStartOffset() >= var + 3 && first.getStartOffset() <= text.indexOf("= 1"), () -> describe(errors));
    // the right side of ':=' is missing: the error is inside the short variable declaration
    ASTNode inBlock = errors.stream().filter(e -> e.getStartOffset() > text.indexOf("func f")).findFirst().orElseThrow();
    assertEquals(GoTypes.SHORT_VAR_DECLARATION, inBlock.getTreeParent().getElementType());
    // the rest of the file is still parsed
    assertTrue(types.contains(GoTypes.RETURN_STATEMENT));
    // Walks back from the file's last child to the last function declaration, which must be g with
    // its text intact.
    ASTNode last = root.getLastChildNode();
    while (last != null && last.getElementType() != GoTypes.FUNCTION_DECLARATION) last = last.getTreePrev();
    assertTrue(last != null && last.getText().equals("func g() {}"));
  }

  private static ASTNode parse(String text) {
    GoParserDefinition definition = new GoParserDefinition();
    // The parser is called directly with the file node type, on a builder over a fresh GoLexer.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, new GoLexer(), text);
    return new GoParser().parse(definition.getFileNodeType(), builder);
  }

  private static void collect(ASTNode node, Set<IElementType> types, List<ASTNode> errors) {
    types.add(node.getElementType());
    // ERROR_ELEMENT is also added to types, like any other element type met in the walk.
    if (node.getElementType() == TokenType.ERROR_ELEMENT) errors.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      collect(child, types, errors);
    }
  }

  /**
   * Writes each error's start offset and its parent's type, separated by semicolons.
   */
  private static String describe(List<ASTNode> errors) {
    StringBuilder sb = new StringBuilder();
    for (ASTNode error : errors) {
      sb.append(error.getStartOffset()).append(" in ")
        .append(error.getTreeParent().getElementType()).append("; ");
    }
    return sb.toString();
  }
}
