/*
 * Declares the node types of the Go syntax tree and the Go token types as fields of an interface,
 * and in Factory maps a composite node to its PSI object. GoParserDefinition ties these together:
 * its createElement hands the node it is given to Factory.createElement, and its Lazy class,
 * through a static import, builds the keyword, operator, number, string and assignment token sets
 * from the token constants here. The fields are created when the interface is first initialized,
 * in the order written, element types first and then tokens.
 */
package com.selradex;

import com.selradex.parser.GoBlockElementType;
import com.selradex.psi.GoCompositeElementType;
import com.selradex.psi.GoTokenType;
import com.selradex.psi.GoTokenTypeFactory;
import com.selradex.psi.impl.GoAddExprImpl;
import com.selradex.psi.impl.GoAndExprImpl;
import com.selradex.psi.impl.GoAnonymousFieldDefinitionImpl;
import com.selradex.psi.impl.GoArgumentListImpl;
import com.selradex.psi.impl.GoArrayOrSliceTypeImpl;
import com.selradex.psi.impl.GoAssignmentStatementImpl;
import com.selradex.psi.impl.GoAssignOpImpl;
import com.selradex.psi.impl.GoBreakStatementImpl;
import com.selradex.psi.impl.GoBuiltinArgumentListImpl;
import com.selradex.psi.impl.GoBuiltinCallExprImpl;
import com.selradex.psi.impl.GoCallExprImpl;
import com.selradex.psi.impl.GoChannelTypeImpl;
import com.selradex.psi.impl.GoCommCaseImpl;
import com.selradex.psi.impl.GoCommClauseImpl;
import com.selradex.psi.impl.GoCompositeLitImpl;
import com.selradex.psi.impl.GoConditionalExprImpl;
import com.selradex.psi.impl.GoConstraintElemImpl;
import com.selradex.psi.impl.GoConstraintTermImpl;
import com.selradex.psi.impl.GoConstDeclarationImpl;
import com.selradex.psi.impl.GoConstDefinitionImpl;
import com.selradex.psi.impl.GoConstSpecImpl;
import com.selradex.psi.impl.GoContinueStatementImpl;
import com.selradex.psi.impl.GoConversionExprImpl;
import com.selradex.psi.impl.GoDeferStatementImpl;
import com.selradex.psi.impl.GoElementImpl;
import com.selradex.psi.impl.GoElseStatementImpl;
import com.selradex.psi.impl.GoEmptyStatementImpl;
import com.selradex.psi.impl.GoExpressionCodeFragmentImpl;
import com.selradex.psi.impl.GoExprCaseClauseImpl;
import com.selradex.psi.impl.GoExprSwitchStatementImpl;
import com.selradex.psi.impl.GoFallthroughStatementImpl;
import com.selradex.psi.impl.GoFieldDeclarationImpl;
import com.selradex.psi.impl.GoFieldDefinitionImpl;
import com.selradex.psi.impl.GoFieldNameImpl;
import com.selradex.psi.impl.GoForClauseImpl;
import com.selradex.psi.impl.GoForStatementImpl;
import com.selradex.psi.impl.GoFunctionDeclarationImpl;
import com.selradex.psi.impl.GoFunctionLitImpl;
import com.selradex.psi.impl.GoFunctionTypeImpl;
import com.selradex.psi.impl.GoGotoStatementImpl;
import com.selradex.psi.impl.GoGoStatementImpl;
import com.selradex.psi.impl.GoIfStatementImpl;
import com.selradex.psi.impl.GoImportDeclarationImpl;
import com.selradex.psi.impl.GoImportListImpl;
import com.selradex.psi.impl.GoImportSpecImpl;
import com.selradex.psi.impl.GoIncDecStatementImpl;
import com.selradex.psi.impl.GoIndexOrSliceExprImpl;
import com.selradex.psi.impl.GoInterfaceTypeImpl;
import com.selradex.psi.impl.GoKeyImpl;
import com.selradex.psi.impl.GoLabeledStatementImpl;
import com.selradex.psi.impl.GoLabelDefinitionImpl;
import com.selradex.psi.impl.GoLabelRefImpl;
import com.selradex.psi.impl.GoLeftHandExprListImpl;
import com.selradex.psi.impl.GoLiteralImpl;
import com.selradex.psi.impl.GoLiteralValueImpl;
import com.selradex.psi.impl.GoMapTypeImpl;
import com.selradex.psi.impl.GoMethodDeclarationImpl;
import com.selradex.psi.impl.GoMethodSpecImpl;
import com.selradex.psi.impl.GoMulExprImpl;
import com.selradex.psi.impl.GoOrExprImpl;
import com.selradex.psi.impl.GoPackageClauseImpl;
import com.selradex.psi.impl.GoParametersImpl;
import com.selradex.psi.impl.GoParameterDeclarationImpl;
import com.selradex.psi.impl.GoParamDefinitionImpl;
import com.selradex.psi.impl.GoParenthesesExprImpl;
import com.selradex.psi.impl.GoParTypeImpl;
import com.selradex.psi.impl.GoPointerTypeImpl;
import com.selradex.psi.impl.GoRangeClauseImpl;
import com.selradex.psi.impl.GoReceiverImpl;
import com.selradex.psi.impl.GoRecvStatementImpl;
import com.selradex.psi.impl.GoReferenceExpressionImpl;
import com.selradex.psi.impl.GoResultImpl;
import com.selradex.psi.impl.GoReturnStatementImpl;
import com.selradex.psi.impl.GoSelectStatementImpl;
import com.selradex.psi.impl.GoSendStatementImpl;
import com.selradex.psi.impl.GoShortVarDeclarationImpl;
import com.selradex.psi.impl.GoSignatureImpl;
import com.selradex.psi.impl.GoSimpleStatementImpl;
import com.selradex.psi.impl.GoSpecTypeImpl;
import com.selradex.psi.impl.GoStatementImpl;
import com.selradex.psi.impl.GoStringLiteralImpl;
import com.selradex.psi.impl.GoStructTypeImpl;
import com.selradex.psi.impl.GoSwitchStartImpl;
import com.selradex.psi.impl.GoTagImpl;
import com.selradex.psi.impl.GoTypeImpl;
import com.selradex.psi.impl.GoTypeArgumentsImpl;
import com.selradex.psi.impl.GoTypeAssertionExprImpl;
import com.selradex.psi.impl.GoTypeCaseClauseImpl;
import com.selradex.psi.impl.GoTypeDeclarationImpl;
import com.selradex.psi.impl.GoTypeListImpl;
import com.selradex.psi.impl.GoTypeParametersImpl;
import com.selradex.psi.impl.GoTypeParameterDeclarationImpl;
import com.selradex.psi.impl.GoTypeParamDefinitionImpl;
import com.selradex.psi.impl.GoTypeReferenceExpressionImpl;
import com.selradex.psi.impl.GoTypeSpecImpl;
import com.selradex.psi.impl.GoTypeSwitchGuardImpl;
import com.selradex.psi.impl.GoTypeSwitchStatementImpl;
import com.selradex.psi.impl.GoUnaryExprImpl;
import com.selradex.psi.impl.GoValueImpl;
import com.selradex.psi.impl.GoVarDeclarationImpl;
import com.selradex.psi.impl.GoVarDefinitionImpl;
import com.selradex.psi.impl.GoVarSpecImpl;
import com.selradex.stubs.GoElementTypeFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Element and token types of the Go tree. Types are compared by identity, so each constant is
 * created once. Element types that are kept in stubs come from {@link GoElementTypeFactory} by
 * name; the others are plain composite types. BLOCK is parsed lazily from its own text.
 */
public interface GoTypes {

  /**
   * Each field of an interface is implicitly public, static and final, and none of these
   * initializers is a compile-time constant, so the first read of any of them, such as
   * GoParserDefinition.Lazy reading STRING or INT, initializes the whole interface and runs every
   * one of these calls once.
   */
  IElementType ADD_EXPR = new GoCompositeElementType("ADD_EXPR");
  IElementType AND_EXPR = new GoCompositeElementType("AND_EXPR");
  /**
   * Factory only compares node types with these fields, so it treats a type made by
   * GoElementTypeFactory just like a GoCompositeElementType; the kind chosen here decides which
   * class creates the type, not how Factory maps its nodes.
   */
  IElementType ANONYMOUS_FIELD_DEFINITION = GoElementTypeFactory.getElementType("ANONYMOUS_FIELD_DEFINITION");
  IElementType ARGUMENT_LIST = new GoCompositeElementType("ARGUMENT_LIST");
  IElementType ARRAY_OR_SLICE_TYPE = GoElementTypeFactory.getElementType("ARRAY_OR_SLICE_TYPE");
  IElementType ASSIGNMENT_STATEMENT = new GoCompositeElementType("ASSIGNMENT_STATEMENT");
  IElementType ASSIGN_OP = new GoCompositeElementType("ASSIGN_OP");
  /**
   * The only GoBlockElementType among these constants, and Factory has no branch for it.
   */
  IElementType BLOCK = new GoBlockElementType("BLOCK");
  IElementType BREAK_STATEMENT = new GoCompositeElementType("BREAK_STATEMENT");
  IElementType BUILTIN_ARGUMENT_LIST = new GoCompositeElementType("BUILTIN_ARGUMENT_LIST");
  IElementType BUILTIN_CALL_EXPR = new GoCompositeElementType("BUILTIN_CALL_EXPR");
  IElementType CALL_EXPR = new GoCompositeElementType("CALL_EXPR");
  IElementType CHANNEL_TYPE = GoElementTypeFactory.getElementType("CHANNEL_TYPE");
  IElementType COMM_CASE = new GoCompositeElementType("COMM_CASE");
  IElementType COMM_CLAUSE = new GoCompositeElementType("COMM_CLAUSE");
  IElementType COMPOSITE_LIT = new GoCompositeElementType("COMPOSITE_LIT");
  IElementType CONDITIONAL_EXPR = new GoCompositeElementType("CONDITIONAL_EXPR");
  IElementType CONSTRAINT_ELEM = GoElementTypeFactory.getElementType("CONSTRAINT_ELEM");
  IElementType CONSTRAINT_TERM = GoElementTypeFactory.getElementType("CONSTRAINT_TERM");
  /**
   * CONST_DECLARATION, CONST_DEFINITION and CONST_SPEC all come from GoElementTypeFactory, as do
   * the three VAR_ types at the end of the list, while for imports only IMPORT_SPEC does and
   * IMPORT_DECLARATION and IMPORT_LIST are composite.
   */
  IElementType CONST_DECLARATION = GoElementTypeFactory.getElementType("CONST_DECLARATION");
  IElementType CONST_DEFINITION = GoElementTypeFactory.getElementType("CONST_DEFINITION");
  IElementType CONST_SPEC = GoElementTypeFactory.getElementType("CONST_SPEC");
  IElementType CONTINUE_STATEMENT = new GoCompositeElementType("CONTINUE_STATEMENT");
  IElementType CONVERSION_EXPR = new GoCompositeElementType("CONVERSION_EXPR");
  IElementType DEFER_STATEMENT = new GoCompositeElementType("DEFER_STATEMENT");
  IElementType ELEMENT = new GoCompositeElementType("ELEMENT");
  IElementType ELSE_STATEMENT = new GoCompositeElementType("ELSE_STATEMENT");
  IElementType EMPTY_STATEMENT = new GoCompositeElementType("EMPTY_STATEMENT");
  IElementType EXPRESSION_CODE_FRAGMENT = new GoCompositeElementType("EXPRESSION_CODE_FRAGMENT");
  IElementType EXPR_CASE_CLAUSE = new GoCompositeElementType("EXPR_CASE_CLAUSE");
  IElementType EXPR_SWITCH_STATEMENT = new GoCompositeElementType("EXPR_SWITCH_STATEMENT");
  IElementType FALLTHROUGH_STATEMENT = new GoCompositeElementType("FALLTHROUGH_STATEMENT");
  /**
   * The kind is chosen per constant, not per pattern: FIELD_DECLARATION is composite while
   * FIELD_DEFINITION and ANONYMOUS_FIELD_DEFINITION come from the factory, yet
   * PARAMETER_DECLARATION and PARAM_DEFINITION both come from the factory.
   */
  IElementType FIELD_DECLARATION = new GoCompositeElementType("FIELD_DECLARATION");
  IElementType FIELD_DEFINITION = GoElementTypeFactory.getElementType("FIELD_DEFINITION");
  IElementType FIELD_NAME = new GoCompositeElementType("FIELD_NAME");
  IElementType FOR_CLAUSE = new GoCompositeElementType("FOR_CLAUSE");
  IElementType FOR_STATEMENT = new GoCompositeElementType("FOR_STATEMENT");
  IElementType FUNCTION_DECLARATION = GoElementTypeFactory.getElementType("FUNCTION_DECLARATION");
  IElementType FUNCTION_LIT = new GoCompositeElementType("FUNCTION_LIT");
  IElementType FUNCTION_TYPE = GoElementTypeFactory.getElementType("FUNCTION_TYPE");
  IElementType GOTO_STATEMENT = new GoCompositeElementType("GOTO_STATEMENT");
  IElementType GO_STATEMENT = new GoCompositeElementType("GO_STATEMENT");
  IElementType IF_STATEMENT = new GoCompositeElementType("IF_STATEMENT");
  IElementType IMPORT_DECLARATION = new GoCompositeElementType("IMPORT_DECLARATION");
  IElementType IMPORT_LIST = new GoCompositeElementType("IMPORT_LIST");
  IElementType IMPORT_SPEC = GoElementTypeFactory.getElementType("IMPORT_SPEC");
  IElementType INC_DEC_STATEMENT = new GoCompositeElementType("INC_DEC_STATEMENT");
  IElementType INDEX_OR_SLICE_EXPR = new GoCompositeElementType("INDEX_OR_SLICE_EXPR");
  IElementType INTERFACE_TYPE = GoElementTypeFactory.getElementType("INTERFACE_TYPE");
  IElementType KEY = new GoCompositeElementType("KEY");
  IElementType LABELED_STATEMENT = new GoCompositeElementType("LABELED_STATEMENT");
  IElementType LABEL_DEFINITION = GoElementTypeFactory.getElementType("LABEL_DEFINITION");
  IElementType LABEL_REF = new GoCompositeElementType("LABEL_REF");
  IElementType LEFT_HAND_EXPR_LIST = new GoCompositeElementType("LEFT_HAND_EXPR_LIST");
  /**
   * LITERAL is a composite node type, distinct from the number tokens INT, FLOAT, HEX and the rest
   * below; only those tokens are in Lazy.NUMBERS.
   */
  IElementType LITERAL = new GoCompositeElementType("LITERAL");
  IElementType LITERAL_VALUE = new GoCompositeElementType("LITERAL_VALUE");
  IElementType MAP_TYPE = GoElementTypeFactory.getElementType("MAP_TYPE");
  IElementType METHOD_DECLARATION = GoElementTypeFactory.getElementType("METHOD_DECLARATION");
  IElementType METHOD_SPEC = GoElementTypeFactory.getElementType("METHOD_SPEC");
  IElementType MUL_EXPR = new GoCompositeElementType("MUL_EXPR");
  IElementType OR_EXPR = new GoCompositeElementType("OR_EXPR");
  IElementType PACKAGE_CLAUSE = GoElementTypeFactory.getElementType("PACKAGE_CLAUSE");
  IElementType PARAMETERS = GoElementTypeFactory.getElementType("PARAMETERS");
  IElementType PARAMETER_DECLARATION = GoElementTypeFactory.getElementType("PARAMETER_DECLARATION");
  IElementType PARAM_DEFINITION = GoElementTypeFactory.getElementType("PARAM_DEFINITION");
  IElementType PARENTHESES_EXPR = new GoCompositeElementType("PARENTHESES_EXPR");
  IElementType PAR_TYPE = GoElementTypeFactory.getElementType("PAR_TYPE");
  IElementType POINTER_TYPE = GoElementTypeFactory.getElementType("POINTER_TYPE");
  /**
   * In Go a range clause (for k, v := range m), a receive case of a select (case v := <-ch) and a
   * short declaration (x := 1) can each declare variables; RANGE_CLAUSE, RECV_STATEMENT and
   * SHORT_VAR_DECLARATION come from GoElementTypeFactory, while FOR_CLAUSE, COMM_CASE and
   * ASSIGNMENT_STATEMENT are composite.
   */
  IElementType RANGE_CLAUSE = GoElementTypeFactory.getElementType("RANGE_CLAUSE");
  IElementType RECEIVER = GoElementTypeFactory.getElementType("RECEIVER");
  IElementType RECV_STATEMENT = GoElementTypeFactory.getElementType("RECV_STATEMENT");
  IElementType REFERENCE_EXPRESSION = new GoCompositeElementType("REFERENCE_EXPRESSION");
  IElementType RESULT = GoElementTypeFactory.getElementType("RESULT");
  IElementType RETURN_STATEMENT = new GoCompositeElementType("RETURN_STATEMENT");
  IElementType SELECT_STATEMENT = new GoCompositeElementType("SELECT_STATEMENT");
  IElementType SEND_STATEMENT = new GoCompositeElementType("SEND_STATEMENT");
  IElementType SHORT_VAR_DECLARATION = GoElementTypeFactory.getElementType("SHORT_VAR_DECLARATION");
  IElementType SIGNATURE = GoElementTypeFactory.getElementType("SIGNATURE");
  IElementType SIMPLE_STATEMENT = new GoCompositeElementType("SIMPLE_STATEMENT");
  IElementType SPEC_TYPE = GoElementTypeFactory.getElementType("SPEC_TYPE");
  IElementType STATEMENT = new GoCompositeElementType("STATEMENT");
  /**
   * A composite node type, separate from the STRING and RAW_STRING tokens below; only those
   * tokens, with CHAR, are in Lazy.STRING_LITERALS and so are what
   * GoParserDefinition.getStringLiteralElements returns.
   */
  IElementType STRING_LITERAL = new GoCompositeElementType("STRING_LITERAL");
  IElementType STRUCT_TYPE = GoElementTypeFactory.getElementType("STRUCT_TYPE");
  IElementType SWITCH_START = new GoCompositeElementType("SWITCH_START");
  IElementType TAG = new GoCompositeElementType("TAG");
  /**
   * This element type holds the name TYPE, so the keyword token below is named TYPE_, and it is
   * TYPE_ that Lazy lists in KEYWORDS and PAREN_BLOCK_KEYWORDS.
   */
  IElementType TYPE = GoElementTypeFactory.getElementType("TYPE");
  IElementType TYPE_ARGUMENTS = new GoCompositeElementType("TYPE_ARGUMENTS");
  IElementType TYPE_ASSERTION_EXPR = new GoCompositeElementType("TYPE_ASSERTION_EXPR");
  IElementType TYPE_CASE_CLAUSE = new GoCompositeElementType("TYPE_CASE_CLAUSE");
  IElementType TYPE_CODE_FRAGMENT = new GoCompositeElementType("TYPE_CODE_FRAGMENT");
  IElementType TYPE_DECLARATION = GoElementTypeFactory.getElementType("TYPE_DECLARATION");
  IElementType TYPE_LIST = GoElementTypeFactory.getElementType("TYPE_LIST");
  /**
   * TYPE_PARAMETERS and TYPE_PARAM_DEFINITION come from the factory, while
   * TYPE_PARAMETER_DECLARATION between them and TYPE_ARGUMENTS above are composite.
   */
  IElementType TYPE_PARAMETERS = GoElementTypeFactory.getElementType("TYPE_PARAMETERS");
  IElementType TYPE_PARAMETER_DECLARATION = new GoCompositeElementType("TYPE_PARAMETER_DECLARATION");
  IElementType TYPE_PARAM_DEFINITION = GoElementTypeFactory.getElementType("TYPE_PARAM_DEFINITION");
  /**
   * Made by GoElementTypeFactory, while REFERENCE_EXPRESSION is composite; Factory maps the two to
   * different PSI classes.
   */
  IElementType TYPE_REFERENCE_EXPRESSION = GoElementTypeFactory.getElementType("TYPE_REFERENCE_EXPRESSION");
  IElementType TYPE_SPEC = GoElementTypeFactory.getElementType("TYPE_SPEC");
  IElementType TYPE_SWITCH_GUARD = new GoCompositeElementType("TYPE_SWITCH_GUARD");
  IElementType TYPE_SWITCH_STATEMENT = new GoCompositeElementType("TYPE_SWITCH_STATEMENT");
  IElementType UNARY_EXPR = new GoCompositeElementType("UNARY_EXPR");
  IElementType VALUE = new GoCompositeElementType("VALUE");
  IElementType VAR_DECLARATION = GoElementTypeFactory.getElementType("VAR_DECLARATION");
  IElementType VAR_DEFINITION = GoElementTypeFactory.getElementType("VAR_DEFINITION");
  /**
   * Last element type. Factory tests its branches in this same alphabetical order; for distinct
   * type objects the order changes only how many comparisons a node costs, not which branch
   * matches.
   */
  IElementType VAR_SPEC = GoElementTypeFactory.getElementType("VAR_SPEC");

  /**
   * Token types. Keywords and punctuation are interned leaf types whose debug name is their text;
   * literals and identifiers are named by kind. SEMICOLON_SYNTHETIC is the empty token the lexer
   * puts where Go inserts a semicolon at the end of a line.
   */
  IElementType ARROW = GoTokenTypeFactory.createToken("<-");
  /**
   * ASSIGN, VAR_ASSIGN and the compound forms such as PLUS_ASSIGN make up
   * Lazy.ASSIGN_OPERATOR_TYPES, while the plain operators such as PLUS go into Lazy.OPERATORS.
   */
  IElementType ASSIGN = GoTokenTypeFactory.createToken("=");
  /**
   * BIN, DECIMALI, FLOAT, FLOATI, HEX, INT and OCT are the number literal kinds that Lazy.NUMBERS
   * groups.
   */
  IElementType BIN = GoTokenTypeFactory.createToken("bin");
  IElementType BIT_AND = GoTokenTypeFactory.createToken("&");
  IElementType BIT_AND_ASSIGN = GoTokenTypeFactory.createToken("&=");
  /**
   * Go's bit clear (AND NOT) operator; it is a binary operator in Lazy.OPERATORS and has its own
   * compound form BIT_CLEAR_ASSIGN, &^=.
   */
  IElementType BIT_CLEAR = GoTokenTypeFactory.createToken("&^");
  IElementType BIT_CLEAR_ASSIGN = GoTokenTypeFactory.createToken("&^=");
  IElementType BIT_OR = GoTokenTypeFactory.createToken("|");
  IElementType BIT_OR_ASSIGN = GoTokenTypeFactory.createToken("|=");
  IElementType BIT_XOR = GoTokenTypeFactory.createToken("^");
  IElementType BIT_XOR_ASSIGN = GoTokenTypeFactory.createToken("^=");
  /**
   * Go has 25 keywords and each has a token here; all 25, with TYPE_ for type, are listed in
   * Lazy.KEYWORDS.
   */
  IElementType BREAK = GoTokenTypeFactory.createToken("break");
  IElementType CASE = GoTokenTypeFactory.createToken("case");
  IElementType CHAN = GoTokenTypeFactory.createToken("chan");
  /**
   * CHAR, STRING and RAW_STRING form Lazy.STRING_LITERALS.
   */
  IElementType CHAR = GoTokenTypeFactory.createToken("char");
  IElementType COLON = GoTokenTypeFactory.createToken(":");
  IElementType COMMA = GoTokenTypeFactory.createToken(",");
  /**
   * The && and || tokens sit with the binary operators in Lazy.OPERATORS; NOT (!) is in no Lazy
   * set.
   */
  IElementType COND_AND = GoTokenTypeFactory.createToken("&&");
  IElementType COND_OR = GoTokenTypeFactory.createToken("||");
  IElementType CONST = GoTokenTypeFactory.createToken("const");
  IElementType CONTINUE = GoTokenTypeFactory.createToken("continue");
  IElementType DECIMALI = GoTokenTypeFactory.createToken("decimali");
  IElementType DEFAULT = GoTokenTypeFactory.createToken("default");
  IElementType DEFER = GoTokenTypeFactory.createToken("defer");
  IElementType DOT = GoTokenTypeFactory.createToken(".");
  IElementType ELSE = GoTokenTypeFactory.createToken("else");
  IElementType EQ = GoTokenTypeFactory.createToken("==");
  IElementType FALLTHROUGH = GoTokenTypeFactory.createToken("fallthrough");
  IElementType FLOAT = GoTokenTypeFactory.createToken("float");
  IElementType FLOATI = GoTokenTypeFactory.createToken("floati");
  IElementType FOR = GoTokenTypeFactory.createToken("for");
  IElementType FUNC = GoTokenTypeFactory.createToken("func");
  IElementType GO = GoTokenTypeFactory.createToken("go");
  IElementType GOTO = GoTokenTypeFactory.createToken("goto");
  IElementType GREATER = GoTokenTypeFactory.createToken(">");
  IElementType GREATER_OR_EQUAL = GoTokenTypeFactory.createToken(">=");
  IElementType HEX = GoTokenTypeFactory.createToken("hex");
  IElementType IDENTIFIER = GoTokenTypeFactory.createToken("identifier");
  IElementType IF = GoTokenTypeFactory.createToken("if");
  IElementType IMPORT = GoTokenTypeFactory.createToken("import");
  /**
   * INT is a number literal token, being in Lazy.NUMBERS, so its debug name int does not mark Go's
   * predeclared int type; STRING is likewise the string literal kind.
   */
  IElementType INT = GoTokenTypeFactory.createToken("int");
  IElementType INTERFACE = GoTokenTypeFactory.createToken("interface");
  /**
   * Brace, bracket and parenthesis tokens are in none of the Lazy sets; Lazy.BRACE_BLOCK_KEYWORDS
   * and PAREN_BLOCK_KEYWORDS name the keywords that open such blocks instead.
   */
  IElementType LBRACE = GoTokenTypeFactory.createToken("{");
  IElementType LBRACK = GoTokenTypeFactory.createToken("[");
  /**
   * <, <=, <<, <<= and <- are separate tokens; of these only ARROW (<-), Go's send and receive
   * operator, is missing from Lazy.OPERATORS, and <<= is in ASSIGN_OPERATOR_TYPES.
   */
  IElementType LESS = GoTokenTypeFactory.createToken("<");
  IElementType LESS_OR_EQUAL = GoTokenTypeFactory.createToken("<=");
  IElementType LPAREN = GoTokenTypeFactory.createToken("(");
  IElementType MAP = GoTokenTypeFactory.createToken("map");
  IElementType MINUS = GoTokenTypeFactory.createToken("-");
  IElementType MINUS_ASSIGN = GoTokenTypeFactory.createToken("-=");
  /**
   * MINUS_MINUS and PLUS_PLUS are the -- and ++ of Go increment and decrement statements, which Go
   * allows only as statements; neither is in Lazy.OPERATORS or ASSIGN_OPERATOR_TYPES.
   */
  IElementType MINUS_MINUS = GoTokenTypeFactory.createToken("--");
  IElementType MUL = GoTokenTypeFactory.createToken("*");
  IElementType MUL_ASSIGN = GoTokenTypeFactory.createToken("*=");
  IElementType NOT = GoTokenTypeFactory.createToken("!");
  IElementType NOT_EQ = GoTokenTypeFactory.createToken("!=");
  IElementType OCT = GoTokenTypeFactory.createToken("oct");
  IElementType PACKAGE = GoTokenTypeFactory.createToken("package");
  IElementType PLUS = GoTokenTypeFactory.createToken("+");
  IElementType PLUS_ASSIGN = GoTokenTypeFactory.createToken("+=");
  IElementType PLUS_PLUS = GoTokenTypeFactory.createToken("++");
  IElementType QUOTIENT = GoTokenTypeFactory.createToken("/");
  IElementType QUOTIENT_ASSIGN = GoTokenTypeFactory.createToken("/=");
  IElementType RANGE = GoTokenTypeFactory.createToken("range");
  /**
   * A back-quoted Go literal, whose text may span lines.
   */
  IElementType RAW_STRING = GoTokenTypeFactory.createToken("raw_string");
  IElementType RBRACE = GoTokenTypeFactory.createToken("}");
  IElementType RBRACK = GoTokenTypeFactory.createToken("]");
  IElementType REMAINDER = GoTokenTypeFactory.createToken("%");
  IElementType REMAINDER_ASSIGN = GoTokenTypeFactory.createToken("%=");
  IElementType RETURN = GoTokenTypeFactory.createToken("return");
  IElementType RPAREN = GoTokenTypeFactory.createToken(")");
  IElementType SELECT = GoTokenTypeFactory.createToken("select");
  /**
   * An explicit ; in the source; the one Go inserts at line ends is SEMICOLON_SYNTHETIC, the last
   * token here.
   */
  IElementType SEMICOLON = GoTokenTypeFactory.createToken(";");
  IElementType SHIFT_LEFT = GoTokenTypeFactory.createToken("<<");
  IElementType SHIFT_LEFT_ASSIGN = GoTokenTypeFactory.createToken("<<=");
  IElementType SHIFT_RIGHT = GoTokenTypeFactory.createToken(">>");
  IElementType SHIFT_RIGHT_ASSIGN = GoTokenTypeFactory.createToken(">>=");
  IElementType STRING = GoTokenTypeFactory.createToken("string");
  IElementType STRUCT = GoTokenTypeFactory.createToken("struct");
  IElementType SWITCH = GoTokenTypeFactory.createToken("switch");
  /**
   * Marks an approximation term in a Go type constraint, as in ~int | ~string.
   */
  IElementType TILDE = GoTokenTypeFactory.createToken("~");
  /**
   * Go uses ... for variadic parameters (args ...int), for spreading a slice into a call (f(s...))
   * and for array literals sized by their elements ([...]int{1, 2}).
   */
  IElementType TRIPLE_DOT = GoTokenTypeFactory.createToken("...");
  IElementType TYPE_ = GoTokenTypeFactory.createToken("type");
  IElementType VAR = GoTokenTypeFactory.createToken("var");
  /**
   * The := of short variable declarations; it counts as an assignment operator in
   * Lazy.ASSIGN_OPERATOR_TYPES.
   */
  IElementType VAR_ASSIGN = GoTokenTypeFactory.createToken(":=");
  /**
   * Made with new GoTokenType directly, as Lazy makes LINE_COMMENT and MULTILINE_COMMENT, rather
   * than through GoTokenTypeFactory; it is in neither Lazy.WHITESPACES nor Lazy.COMMENTS.
   */
  IElementType SEMICOLON_SYNTHETIC = new GoTokenType("<NL>");

  /**
   * Nested in the interface, so implicitly public and static; it has no fields, and its
   * createElement reads the constants above, which initializes GoTypes first if nothing has yet.
   */
  class Factory {
    /**
     * Maps each composite node to its PSI class. BLOCK nodes make their own PSI, so they never
     * come here; an unmapped type fails with AssertionError.
     */
    public static PsiElement createElement(ASTNode node) {
      // Every branch tests this one value by reference in the alphabetical order of the constants,
      // so the cost grows with position: an ADD_EXPR node matches at the first test, a VAR_SPEC
      // node only at the 102nd.
      IElementType type = node.getElementType();
      if (type == ADD_EXPR) {
        // Each call builds a new PSI object around the node; Factory itself stores none.
        return new GoAddExprImpl(node);
      }
      else if (type == AND_EXPR) {
        return new GoAndExprImpl(node);
      }
      else if (type == ANONYMOUS_FIELD_DEFINITION) {
        // The node's type must be the very object held in the field; a different object with the
        // same debug name falls through every test to the AssertionError.
        return new GoAnonymousFieldDefinitionImpl(node);
      }
      else if (type == ARGUMENT_LIST) {
        return new GoArgumentListImpl(node);
      }
      else if (type == ARRAY_OR_SLICE_TYPE) {
        return new GoArrayOrSliceTypeImpl(node);
      }
      else if (type == ASSIGNMENT_STATEMENT) {
        return new GoAssignmentStatementImpl(node);
      }
      else if (type == ASSIGN_OP) {
        return new GoAssignOpImpl(node);
      }
      else if (type == BREAK_STATEMENT) {
        return new GoBreakStatementImpl(node);
      }
      else if (type == BUILTIN_ARGUMENT_LIST) {
        return new GoBuiltinArgumentListImpl(node);
      }
      else if (type == BUILTIN_CALL_EXPR) {
        return new GoBuiltinCallExprImpl(node);
      }
      else if (type == CALL_EXPR) {
        return new GoCallExprImpl(node);
      }
      else if (type == CHANNEL_TYPE) {
        return new GoChannelTypeImpl(node);
      }
      else if (type == COMM_CASE) {
        return new GoCommCaseImpl(node);
      }
      else if (type == COMM_CLAUSE) {
        return new GoCommClauseImpl(node);
      }
      else if (type == COMPOSITE_LIT) {
        return new GoCompositeLitImpl(node);
      }
      else if (type == CONDITIONAL_EXPR) {
        return new GoConditionalExprImpl(node);
      }
      else if (type == CONSTRAINT_ELEM) {
        return new GoConstraintElemImpl(node);
      }
      else if (type == CONSTRAINT_TERM) {
        return new GoConstraintTermImpl(node);
      }
      else if (type == CONST_DECLARATION) {
        return new GoConstDeclarationImpl(node);
      }
      else if (type == CONST_DEFINITION) {
        return new GoConstDefinitionImpl(node);
      }
      else if (type == CONST_SPEC) {
        return new GoConstSpecImpl(node);
      }
      else if (type == CONTINUE_STATEMENT) {
        return new GoContinueStatementImpl(node);
      }
      else if (type == CONVERSION_EXPR) {
        return new GoConversionExprImpl(node);
      }
      else if (type == DEFER_STATEMENT) {
        return new GoDeferStatementImpl(node);
      }
      else if (type == ELEMENT) {
        return new GoElementImpl(node);
      }
      else if (type == ELSE_STATEMENT) {
        return new GoElseStatementImpl(node);
      }
      else if (type == EMPTY_STATEMENT) {
        return new GoEmptyStatementImpl(node);
      }
      else if (type == EXPRESSION_CODE_FRAGMENT) {
        return new GoExpressionCodeFragmentImpl(node);
      }
      else if (type == EXPR_CASE_CLAUSE) {
        return new GoExprCaseClauseImpl(node);
      }
      else if (type == EXPR_SWITCH_STATEMENT) {
        return new GoExprSwitchStatementImpl(node);
      }
      else if (type == FALLTHROUGH_STATEMENT) {
        return new GoFallthroughStatementImpl(node);
      }
      else if (type == FIELD_DECLARATION) {
        return new GoFieldDeclarationImpl(node);
      }
      else if (type == FIELD_DEFINITION) {
        return new GoFieldDefinitionImpl(node);
      }
      else if (type == FIELD_NAME) {
        return new GoFieldNameImpl(node);
      }
      else if (type == FOR_CLAUSE) {
        return new GoForClauseImpl(node);
      }
      else if (type == FOR_STATEMENT) {
        return new GoForStatementImpl(node);
      }
      else if (type == FUNCTION_DECLARATION) {
        return new GoFunctionDeclarationImpl(node);
      }
      else if (type == FUNCTION_LIT) {
        return new GoFunctionLitImpl(node);
      }
      else if (type == FUNCTION_TYPE) {
        return new GoFunctionTypeImpl(node);
      }
      else if (type == GOTO_STATEMENT) {
        return new GoGotoStatementImpl(node);
      }
      else if (type == GO_STATEMENT) {
        return new GoGoStatementImpl(node);
      }
      else if (type == IF_STATEMENT) {
        return new GoIfStatementImpl(node);
      }
      else if (type == IMPORT_DECLARATION) {
        return new GoImportDeclarationImpl(node);
      }
      else if (type == IMPORT_LIST) {
        return new GoImportListImpl(node);
      }
      else if (type == IMPORT_SPEC) {
        return new GoImportSpecImpl(node);
      }
      else if (type == INC_DEC_STATEMENT) {
        return new GoIncDecStatementImpl(node);
      }
      else if (type == INDEX_OR_SLICE_EXPR) {
        return new GoIndexOrSliceExprImpl(node);
      }
      else if (type == INTERFACE_TYPE) {
        return new GoInterfaceTypeImpl(node);
      }
      else if (type == KEY) {
        return new GoKeyImpl(node);
      }
      else if (type == LABELED_STATEMENT) {
        return new GoLabeledStatementImpl(node);
      }
      else if (type == LABEL_DEFINITION) {
        return new GoLabelDefinitionImpl(node);
      }
      else if (type == LABEL_REF) {
        return new GoLabelRefImpl(node);
      }
      else if (type == LEFT_HAND_EXPR_LIST) {
        return new GoLeftHandExprListImpl(node);
      }
      else if (type == LITERAL) {
        return new GoLiteralImpl(node);
      }
      else if (type == LITERAL_VALUE) {
        return new GoLiteralValueImpl(node);
      }
      else if (type == MAP_TYPE) {
        return new GoMapTypeImpl(node);
      }
      else if (type == METHOD_DECLARATION) {
        return new GoMethodDeclarationImpl(node);
      }
      else if (type == METHOD_SPEC) {
        return new GoMethodSpecImpl(node);
      }
      else if (type == MUL_EXPR) {
        return new GoMulExprImpl(node);
      }
      else if (type == OR_EXPR) {
        return new GoOrExprImpl(node);
      }
      else if (type == PACKAGE_CLAUSE) {
        return new GoPackageClauseImpl(node);
      }
      else if (type == PARAMETERS) {
        return new GoParametersImpl(node);
      }
      else if (type == PARAMETER_DECLARATION) {
        return new GoParameterDeclarationImpl(node);
      }
      else if (type == PARAM_DEFINITION) {
        return new GoParamDefinitionImpl(node);
      }
      else if (type == PARENTHESES_EXPR) {
        return new GoParenthesesExprImpl(node);
      }
      else if (type == PAR_TYPE) {
        return new GoParTypeImpl(node);
      }
      else if (type == POINTER_TYPE) {
        return new GoPointerTypeImpl(node);
      }
      else if (type == RANGE_CLAUSE) {
        return new GoRangeClauseImpl(node);
      }
      else if (type == RECEIVER) {
        return new GoReceiverImpl(node);
      }
      else if (type == RECV_STATEMENT) {
        return new GoRecvStatementImpl(node);
      }
      else if (type == REFERENCE_EXPRESSION) {
        return new GoReferenceExpressionImpl(node);
      }
      else if (type == RESULT) {
        return new GoResultImpl(node);
      }
      else if (type == RETURN_STATEMENT) {
        return new GoReturnStatementImpl(node);
      }
      else if (type == SELECT_STATEMENT) {
        return new GoSelectStatementImpl(node);
      }
      else if (type == SEND_STATEMENT) {
        return new GoSendStatementImpl(node);
      }
      else if (type == SHORT_VAR_DECLARATION) {
        return new GoShortVarDeclarationImpl(node);
      }
      else if (type == SIGNATURE) {
        return new GoSignatureImpl(node);
      }
      else if (type == SIMPLE_STATEMENT) {
        return new GoSimpleStatementImpl(node);
      }
      else if (type == SPEC_TYPE) {
        return new GoSpecTypeImpl(node);
      }
      else if (type == STATEMENT) {
        return new GoStatementImpl(node);
      }
      else if (type == STRING_LITERAL) {
        return new GoStringLiteralImpl(node);
      }
      else if (type == STRUCT_TYPE) {
        return new GoStructTypeImpl(node);
      }
      else if (type == SWITCH_START) {
        return new GoSwitchStartImpl(node);
      }
      else if (type == TAG) {
        return new GoTagImpl(node);
      }
      else if (type == TYPE) {
        // The element type TYPE is tested here, not the keyword token TYPE_.
        return new GoTypeImpl(node);
      }
      else if (type == TYPE_ARGUMENTS) {
        return new GoTypeArgumentsImpl(node);
      }
      else if (type == TYPE_ASSERTION_EXPR) {
        return new GoTypeAssertionExprImpl(node);
      }
      else if (type == TYPE_CASE_CLAUSE) {
        return new GoTypeCaseClauseImpl(node);
      }
      else if (type == TYPE_DECLARATION) {
        return new GoTypeDeclarationImpl(node);
      }
      else if (type == TYPE_LIST) {
        return new GoTypeListImpl(node);
      }
      else if (type == TYPE_PARAMETERS) {
        return new GoTypeParametersImpl(node);
      }
      else if (type == TYPE_PARAMETER_DECLARATION) {
        return new GoTypeParameterDeclarationImpl(node);
      }
      else if (type == TYPE_PARAM_DEFINITION) {
        return new GoTypeParamDefinitionImpl(node);
      }
      else if (type == TYPE_REFERENCE_EXPRESSION) {
        // Distinct from the REFERENCE_EXPRESSION branch above: each of the two constants maps to
        // its own class.
        return new GoTypeReferenceExpressionImpl(node);
      }
      else if (type == TYPE_SPEC) {
        return new GoTypeSpecImpl(node);
      }
      else if (type == TYPE_SWITCH_GUARD) {
        return new GoTypeSwitchGuardImpl(node);
      }
      else if (type == TYPE_SWITCH_STATEMENT) {
        return new GoTypeSwitchStatementImpl(node);
      }
      else if (type == UNARY_EXPR) {
        return new GoUnaryExprImpl(node);
      }
      else if (type == VALUE) {
        return new GoValueImpl(node);
      }
      else if (type == VAR_DECLARATION) {
        return new GoVarDeclarationImpl(node);
      }
      else if (type == VAR_DEFINITION) {
        return new GoVarDefinitionImpl(node);
      }
      else if (type == VAR_SPEC) {
        // Last branch; a new element type needs its own branch before the throw, or createElement
        // throws for its nodes.
        return new GoVarSpecImpl(node);
      }
      // AssertionError is an Error, not an exception, so a caller that catches only
      // RuntimeException does not stop it; string concatenation puts the type's toString into the
      // message.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
