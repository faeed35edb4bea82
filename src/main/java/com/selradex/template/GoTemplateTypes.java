/*
 * Declares the token types the lexer produces and the node types the parser builds, plus two token
 * sets, and maps each node type to its PSI class. The parser definition reports STRINGS as string
 * literals and sends every composite node through Factory.createElement. Adding a node type
 * therefore needs both a constant here and a branch in Factory.
 */
package com.selradex.template;

import com.selradex.template.psi.GoTemplateBlockStatement;
import com.selradex.template.psi.GoTemplateBreakStatement;
import com.selradex.template.psi.GoTemplateContinueStatement;
import com.selradex.template.psi.GoTemplateDefineStatement;
import com.selradex.template.psi.GoTemplateElseStatement;
import com.selradex.template.psi.GoTemplateEmptyStatement;
import com.selradex.template.psi.GoTemplateFieldChainExpr;
import com.selradex.template.psi.GoTemplateIfStatement;
import com.selradex.template.psi.GoTemplateLiteral;
import com.selradex.template.psi.GoTemplateLiteralExpr;
import com.selradex.template.psi.GoTemplateParenthesesExpr;
import com.selradex.template.psi.GoTemplatePipeline;
import com.selradex.template.psi.GoTemplatePipelineStatement;
import com.selradex.template.psi.GoTemplateRangeStatement;
import com.selradex.template.psi.GoTemplateRangeVarDeclaration;
import com.selradex.template.psi.GoTemplateStatementList;
import com.selradex.template.psi.GoTemplateTemplateStatement;
import com.selradex.template.psi.GoTemplateVarAssignment;
import com.selradex.template.psi.GoTemplateVarDeclaration;
import com.selradex.template.psi.GoTemplateVarDefinition;
import com.selradex.template.psi.GoTemplateVariableExpr;
import com.selradex.template.psi.GoTemplateWithStatement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Token and node types of Go templates. Types are compared by identity.
 */
public interface GoTemplateTypes {
  // tokens
  IElementType TEXT = new IElementType("TEXT", GoTemplateLanguage.INSTANCE);
  /**
   * Punctuation and keyword types are named by their source text so tree dumps read like the
   * template; the name is only a label and takes no part in matching.
   */
  IElementType LDOUBLE_BRACE = new IElementType("{{", GoTemplateLanguage.INSTANCE);
  IElementType RDOUBLE_BRACE = new IElementType("}}", GoTemplateLanguage.INSTANCE);
  /**
   * IDENTIFIER covers field names after a dot and function names; the element factory builds the
   * former from "{{.name}}".
   */
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", GoTemplateLanguage.INSTANCE);
  /**
   * A variable token includes its '$': GoTemplateVarDefinition takes its text as its name, and the
   * element factory parses "$name" into one token of this type.
   */
  IElementType VARIABLE = new IElementType("VARIABLE", GoTemplateLanguage.INSTANCE);
  IElementType DOT = new IElementType(".", GoTemplateLanguage.INSTANCE);
  IElementType STRING = new IElementType("STRING", GoTemplateLanguage.INSTANCE);
  IElementType RAW_STRING = new IElementType("RAW_STRING", GoTemplateLanguage.INSTANCE);
  IElementType CHAR = new IElementType("CHAR", GoTemplateLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", GoTemplateLanguage.INSTANCE);
  /**
   * DECLARE introduces a variable, while ASSIGN gives a new value to one already declared.
   */
  IElementType DECLARE = new IElementType(":=", GoTemplateLanguage.INSTANCE);
  IElementType ASSIGN = new IElementType("=", GoTemplateLanguage.INSTANCE);
  IElementType PIPE = new IElementType("|", GoTemplateLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", GoTemplateLanguage.INSTANCE);
  IElementType LPAREN = new IElementType("(", GoTemplateLanguage.INSTANCE);
  IElementType RPAREN = new IElementType(")", GoTemplateLanguage.INSTANCE);

  /**
   * Keyword tokens, each named by the word it is written as in an action.
   */
  IElementType IF = new IElementType("if", GoTemplateLanguage.INSTANCE);
  IElementType ELSE = new IElementType("else", GoTemplateLanguage.INSTANCE);
  IElementType END = new IElementType("end", GoTemplateLanguage.INSTANCE);
  IElementType RANGE = new IElementType("range", GoTemplateLanguage.INSTANCE);
  IElementType WITH = new IElementType("with", GoTemplateLanguage.INSTANCE);
  IElementType DEFINE = new IElementType("define", GoTemplateLanguage.INSTANCE);
  IElementType TEMPLATE = new IElementType("template", GoTemplateLanguage.INSTANCE);
  IElementType BLOCK = new IElementType("block", GoTemplateLanguage.INSTANCE);
  IElementType BREAK = new IElementType("break", GoTemplateLanguage.INSTANCE);
  IElementType CONTINUE = new IElementType("continue", GoTemplateLanguage.INSTANCE);
  IElementType TRUE = new IElementType("true", GoTemplateLanguage.INSTANCE);
  IElementType FALSE = new IElementType("false", GoTemplateLanguage.INSTANCE);
  IElementType NIL = new IElementType("nil", GoTemplateLanguage.INSTANCE);

  /**
   * Quoted and back-quoted strings; the parser definition hands this set to the platform as the
   * language's string literals.
   */
  TokenSet STRINGS = TokenSet.create(STRING, RAW_STRING);
  /**
   * Tokens that make up a literal on their own: IDENTIFIER for a function name and DOT for a bare
   * ".". VARIABLE is absent because a variable forms a VARIABLE_EXPR.
   */
  TokenSet LITERALS = TokenSet.create(IDENTIFIER, DOT, STRING, RAW_STRING, CHAR, NUMBER, TRUE, FALSE, NIL);

  // nodes
  IElementType STATEMENT_LIST = new IElementType("STATEMENT_LIST", GoTemplateLanguage.INSTANCE);
  /**
   * An action holding only a comment, with no pipeline.
   */
  IElementType EMPTY_STATEMENT = new IElementType("EMPTY_STATEMENT", GoTemplateLanguage.INSTANCE);
  /**
   * Printing actions and variable declarations or assignments share this type; variable resolution
   * looks inside it for a declaration.
   */
  IElementType PIPELINE_STATEMENT = new IElementType("PIPELINE_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType IF_STATEMENT = new IElementType("IF_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType ELSE_STATEMENT = new IElementType("ELSE_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType RANGE_STATEMENT = new IElementType("RANGE_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType WITH_STATEMENT = new IElementType("WITH_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType DEFINE_STATEMENT = new IElementType("DEFINE_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType TEMPLATE_STATEMENT = new IElementType("TEMPLATE_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType BLOCK_STATEMENT = new IElementType("BLOCK_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType BREAK_STATEMENT = new IElementType("BREAK_STATEMENT", GoTemplateLanguage.INSTANCE);
  IElementType CONTINUE_STATEMENT = new IElementType("CONTINUE_STATEMENT", GoTemplateLanguage.INSTANCE);
  /**
   * Commands joined by '|'; all operands of all commands are its direct children, so there is no
   * separate command node type.
   */
  IElementType PIPELINE = new IElementType("PIPELINE", GoTemplateLanguage.INSTANCE);
  IElementType VAR_DECLARATION = new IElementType("VAR_DECLARATION", GoTemplateLanguage.INSTANCE);
  /**
   * Its PSI class extends GoTemplateVarDeclaration, so anything that finds declarations by class,
   * such as variable resolution, treats range variables the same way.
   */
  IElementType RANGE_VAR_DECLARATION = new IElementType("RANGE_VAR_DECLARATION", GoTemplateLanguage.INSTANCE);
  /**
   * One declared name: the element that a "$x" reference resolves to and that renaming rewrites.
   */
  IElementType VAR_DEFINITION = new IElementType("VAR_DEFINITION", GoTemplateLanguage.INSTANCE);
  IElementType VAR_ASSIGNMENT = new IElementType("VAR_ASSIGNMENT", GoTemplateLanguage.INSTANCE);
  IElementType LITERAL_EXPR = new IElementType("LITERAL_EXPR", GoTemplateLanguage.INSTANCE);
  IElementType LITERAL = new IElementType("LITERAL", GoTemplateLanguage.INSTANCE);
  /**
   * Nests to the left: in "$x.A.B" the outer chain's qualifier is the chain for "$x.A" and its
   * identifier is "B".
   */
  IElementType FIELD_CHAIN_EXPR = new IElementType("FIELD_CHAIN_EXPR", GoTemplateLanguage.INSTANCE);
  IElementType VARIABLE_EXPR = new IElementType("VARIABLE_EXPR", GoTemplateLanguage.INSTANCE);
  IElementType PARENTHESES_EXPR = new IElementType("PARENTHESES_EXPR", GoTemplateLanguage.INSTANCE);

  /**
   * Maps composite nodes to PSI classes; the platform asks it only for composite nodes, so leaf
   * tokens need no branch.
   */
  class Factory {
    public static PsiElement createElement(ASTNode node) {
      // Each test compares against one shared constant, and since every constant is its own
      // instance, at most one branch matches.
      IElementType type = node.getElementType();
      if (type == STATEMENT_LIST) return new GoTemplateStatementList(node);
      if (type == EMPTY_STATEMENT) return new GoTemplateEmptyStatement(node);
      if (type == PIPELINE_STATEMENT) return new GoTemplatePipelineStatement(node);
      if (type == IF_STATEMENT) return new GoTemplateIfStatement(node);
      if (type == ELSE_STATEMENT) return new GoTemplateElseStatement(node);
      if (type == RANGE_STATEMENT) return new GoTemplateRangeStatement(node);
      if (type == WITH_STATEMENT) return new GoTemplateWithStatement(node);
      if (type == DEFINE_STATEMENT) return new GoTemplateDefineStatement(node);
      if (type == TEMPLATE_STATEMENT) return new GoTemplateTemplateStatement(node);
      if (type == BLOCK_STATEMENT) return new GoTemplateBlockStatement(node);
      if (type == BREAK_STATEMENT) return new GoTemplateBreakStatement(node);
      if (type == CONTINUE_STATEMENT) return new GoTemplateContinueStatement(node);
      if (type == PIPELINE) return new GoTemplatePipeline(node);
      if (type == VAR_DECLARATION) return new GoTemplateVarDeclaration(node);
      if (type == RANGE_VAR_DECLARATION) return new GoTemplateRangeVarDeclaration(node);
      if (type == VAR_DEFINITION) return new GoTemplateVarDefinition(node);
      if (type == VAR_ASSIGNMENT) return new GoTemplateVarAssignment(node);
      if (type == LITERAL_EXPR) return new GoTemplateLiteralExpr(node);
      if (type == LITERAL) return new GoTemplateLiteral(node);
      if (type == FIELD_CHAIN_EXPR) return new GoTemplateFieldChainExpr(node);
      if (type == VARIABLE_EXPR) return new GoTemplateVariableExpr(node);
      if (type == PARENTHESES_EXPR) return new GoTemplateParenthesesExpr(node);
      // A node type without a branch above fails here rather than silently becoming a generic
      // element.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
