/*
 * Runs the Go template parser in two ways and checks the result. The first two tests call
 * GoTemplateParser directly on a PsiBuilder fed by GoTemplateLexer, then walk the bare AST with
 * the recursive find and collect helpers, which visit children first to last. collect gathers
 * every element type seen and every error element, and offsets formats error positions for failure
 * messages. The third test registers the parser definition, builds a real PsiFile through
 * PsiFileFactory, and resolves variable references in it.
 */
package com.selradex.template;

import com.selradex.template.psi.GoTemplateFieldChainExpr;
import com.selradex.template.psi.GoTemplateFile;
import com.selradex.template.psi.GoTemplateRangeVarDeclaration;
import com.selradex.template.psi.GoTemplateVarDefinition;
import com.selradex.template.psi.GoTemplateVariableExpr;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoTemplateParserTest {
  @Test
  void actionsAndPipelinesParse() {
    // The sample covers every type in the list below: a field chain, a gotype hint comment, a
    // range with two variables and an else, an if with an else if and a parenthesized call, a with
    // binding a variable, a declaration and an assignment, define with template, and block with
    // trim markers.
    String text = "Hello {{.User.Name}}!\n" +
                  "{{/* gotype: example.com/p.Page */}}\n" +
                  "{{range $i, $e := .Items}}{{$e.Title | printf \"%s\"}}{{else}}none{{end}}\n" +
                  "{{if and .A (not .B)}}a{{else if .C}}c{{else}}d{{end}}\n" +
                  "{{with $x := .W}}{{$x}}{{end}}{{$y := 1}}{{$y = 2}}\n" +
                  "{{define \"t\"}}{{template \"u\" .}}{{end}}{{block \"b\" .}}{{- .X -}}{{end}}";
    ASTNode root = parse(text);
    // The root must give back the input exactly, so any character dropped or doubled by the lexer
    // or parser fails here before the structure is checked.
    assertEquals(text, root.getText());
    List<ASTNode> errors = new ArrayList<>();
    Set<IElementType> types = new HashSet<>();
    collect(root, types, errors);
    // The message is built by a supplier, so offsets runs only when the assertion fails.
    assertTrue(errors.isEmpty(), () -> "unexpected errors at " + offsets(errors));
    for (IElementType type : new IElementType[]{
      GoTemplateTypes.STATEMENT_LIST, GoTemplateTypes.PIPELINE_STATEMENT, GoTemplateTypes.EMPTY_STATEMENT,
      GoTemplateTypes.RANGE_STATEMENT, GoTemplateTypes.RANGE_VAR_DECLARATION, GoTemplateTypes.VAR_DEFINITION,
      GoTemplateTypes.ELSE_STATEMENT, GoTemplateTypes.IF_STATEMENT, GoTemplateTypes.WITH_STATEMENT,
      GoTemplateTypes.VAR_DECLARATION, GoTemplateTypes.VAR_ASSIGNMENT, GoTemplateTypes.DEFINE_STATEMENT,
      GoTemplateTypes.TEMPLATE_STATEMENT, GoTemplateTypes.BLOCK_STATEMENT, GoTemplateTypes.PIPELINE,
      GoTemplateTypes.FIELD_CHAIN_EXPR, GoTemplateTypes.VARIABLE_EXPR, GoTemplateTypes.LITERAL_EXPR,
      GoTemplateTypes.PARENTHESES_EXPR, GoTemplateParserDefinition.COMMENT}) {
      assertTrue(types.contains(type), "no " + type + " in the tree");
    }
    // ".User.Name" is a chain whose qualifier is ".User"
    ASTNode chain = find(root, GoTemplateTypes.FIELD_CHAIN_EXPR);
    // find walks depth-first and checks a node before its children, so it returns the outer chain
    // .User.Name from the first action rather than its qualifier or the later $e.Title.
    assertEquals(".User.Name", chain.getText());
    assertEquals(".User", chain.getFirstChildNode().getText());
    // the hint comment stands alone in an empty statement
    ASTNode hint = find(root, GoTemplateTypes.EMPTY_STATEMENT);
    // find returns the first empty statement in text order, and that is the hint comment's action.
    assertEquals("{{/* gotype: example.com/p.Page */}}", hint.getText());
  }

  @Test
  void brokenTemplateGetsErrorsWhereItBreaks() {
    // The sample has two faults: {{end c}} carries an extra operand, and the trailing {{.Y is
    // never closed.
    String text = "a{{if .X}}b{{end c}}d{{.Y";
    ASTNode root = parse(text);
    assertEquals(text, root.getText());
    List<ASTNode> errors = new ArrayList<>();
    collect(root, new HashSet<>(), errors);
    // collect adds errors in document order, so the first is at 17, the c in {{end c}}, and the
    // second is at 25, the text length, where input runs out inside the open action.
    assertEquals(2, errors.size(), () -> "errors at " + offsets(errors));
    // "c" after end, inside the if statement
    assertEquals(text.indexOf("c}}"), errors.get(0).getStartOffset());
    // The error node stays inside IF_STATEMENT, so the parser keeps the if statement instead of
    // abandoning it at the bad end.
    assertEquals(GoTemplateTypes.IF_STATEMENT, errors.get(0).getTreeParent().getElementType());
    // the last action is never closed
    assertEquals(text.length(), errors.get(1).getStartOffset());
  }

  @Test
  void variablesResolveWithinTheirScope() {
    // PsiFileFactory finds the parser for a language through LanguageParserDefinitions, so the
    // definition is registered before the file is created.
    LanguageParserDefinitions.register(GoTemplateLanguage.INSTANCE, new GoTemplateParserDefinition());
    Project project = new ProjectImpl("template-test", null, false);
    String text = "{{range $i, $e := .Items}}{{$e.Title}}{{end}}{{with $x := .W}}{{$x}}{{end}}{{$x}}{{$}}";
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(GoTemplateLanguage.INSTANCE, text);
    assertInstanceOf(GoTemplateFile.class, file);
    // findChildrenOfType returns matches in tree order, so the four uses are $e in the range body,
    // $x inside the with, $x after the with, and the bare $.
    List<GoTemplateVariableExpr> uses = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, GoTemplateVariableExpr.class));
    assertEquals(4, uses.size());
    // "$e" in the range body is the range's second variable
    GoTemplateVarDefinition e = assertInstanceOf(GoTemplateVarDefinition.class, uses.get(0).getReference().resolve());
    GoTemplateRangeVarDeclaration range = assertInstanceOf(GoTemplateRangeVarDeclaration.class, e.getParent());
    assertEquals(1, range.getVarDefinitionList().indexOf(e));
    assertEquals(".Items", range.getPipeline().getText());
    // "$e.Title" is a field chain on the variable
    GoTemplateFieldChainExpr chain = assertInstanceOf(GoTemplateFieldChainExpr.class, uses.get(0).getParent());
    assertEquals("Title", chain.getIdentifier().getText());
    // "$x" is seen up to the {{end}} of its with, not after it; "$" has no declaration
    assertEquals("$x", uses.get(1).getReference().resolve().getText());
    // This $x comes after the with's {{end}}, outside the scope of its declaration, so resolve
    // returns null.
    assertNull(uses.get(2).getReference().resolve());
    // The bare $ gets no reference object at all, not merely one that fails to resolve.
    assertNull(uses.get(3).getReference());
  }

  /**
   * Parses without a project or a file: the definition supplies the root's file node type, and the
   * returned root holds the whole tree.
   */
  private static ASTNode parse(String text) {
    GoTemplateParserDefinition definition = new GoTemplateParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, new GoTemplateLexer(), text);
    return new GoTemplateParser().parse(definition.getFileNodeType(), builder);
  }

  /**
   * Pre-order search that visits siblings first to last and returns the first node of the type, or
   * null when there is none.
   */
  private static ASTNode find(ASTNode node, IElementType type) {
    if (node.getElementType() == type) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Records the type of every node, tokens included, and appends each error element in the order
   * it appears in the text.
   */
  private static void collect(ASTNode node, Set<IElementType> types, List<ASTNode> errors) {
    types.add(node.getElementType());
    if (node.getElementType() == TokenType.ERROR_ELEMENT) errors.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      collect(child, types, errors);
    }
  }

  /**
   * Start offsets separated by spaces, for example "17 25 " for the broken template.
   */
  private static String offsets(List<ASTNode> errors) {
    StringBuilder sb = new StringBuilder();
    for (ASTNode error : errors) sb.append(error.getStartOffset()).append(' ');
    return sb.toString();
  }
}
