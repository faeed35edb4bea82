/*
 * Most builders wrap their text in a fixed Go snippet, parse it with createFileFromText and pick
 * out the wanted node. createElement returns the first match of the class or null, and
 * createNotNull turns that null into an IncorrectOperationException; some builders then read a
 * child of the match and throw again when it is absent. Only createExpression, createType and
 * createTypeCheap pass a context on; the rest pass null. createElement and createTypeCheap report
 * failure as null, while the other builders that can fail throw.
 */
package com.selradex.psi.impl;

import com.selradex.GoLanguage;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.GoTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go PSI made from text: a small Go file is parsed through the registered parser and the wanted
 * element taken out of it. An element made for a context resolves its names as if written there.
 */
public final class GoElementFactory {
  /**
   * Private constructor: the class holds only static builders and is never instantiated.
   */
  private GoElementFactory() {
  }

  @NotNull
  public static GoFile createFileFromText(@NotNull Project project, @NotNull String text) {
    // The file is named a.go and given the Go language, so the Go parser builds its tree; the text
    // is parsed as it is, with no check beforehand.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("a.go", GoLanguage.INSTANCE, text);
    // Guards the cast below: a result of any other file class becomes an
    // IncorrectOperationException instead of a ClassCastException.
    if (!(file instanceof GoFile)) throw new IncorrectOperationException("Go file expected, got " + file);
    return (GoFile)file;
  }

  @NotNull
  private static GoFile createFileFromText(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    GoFile file = createFileFromText(project, text);
    if (context != null) file.putUserData(GoReferenceBase.SUBSTITUTION_CONTEXT, context);
    return file;
  }

  /**
   * The first element of the class in the file made from the text, or null.
   */
  @Nullable
  public static <T extends PsiElement> T createElement(@NotNull Project project, @NotNull String text, @NotNull Class<T> aClass,
                                                       @Nullable PsiElement context) {
    // PsiTreeUtil.findChildOfType searches the descendants of the file, not the file itself, and
    // returns the first of the class, so a snippet with several matches yields the earliest in
    // tree order, and none yields null.
    return PsiTreeUtil.findChildOfType(createFileFromText(project, text, context), aClass);
  }

  @Nullable
  public static <T extends PsiElement> T createElement(@NotNull Project project, @NotNull String text, @NotNull Class<T> aClass) {
    return createElement(project, text, aClass, null);
  }

  @NotNull
  private static <T extends PsiElement> T createNotNull(@NotNull Project project, @NotNull String text, @NotNull Class<T> aClass,
                                                        @Nullable PsiElement context) {
    // Used by the builders whose result is non-null; the message names the simple class and the
    // whole snippet, as Cannot create GoKey from text: package foo; var _ = T{x: nil}.
    T element = createElement(project, text, aClass, context);
    if (element == null) throw new IncorrectOperationException("Cannot create " + aClass.getSimpleName() + " from text: " + text);
    return element;
  }

  // ---- tokens ----

  @NotNull
  public static PsiElement createIdentifierFromText(@NotNull Project project, @NotNull String text) {
    // The text becomes the name of a var spec, so x gives package foo; var x int and its
    // identifier token is returned; text a, b yields only the first definition's token a.
    return createNotNull(project, "package foo; var " + text + " int", GoVarDefinition.class, null).getIdentifier();
  }

  @NotNull
  public static PsiElement createComma(@NotNull Project project) {
    // In this snippet the comma sits at offset 18, the position findElementAt is asked for; the
    // element-type check below rejects any other leaf found there.
    String text = "package foo; var a, b int";
    PsiElement comma = createFileFromText(project, text).findElementAt(text.indexOf(','));
    if (comma == null || comma.getNode().getElementType() != GoTypes.COMMA) throw new IncorrectOperationException("Cannot create comma");
    return comma;
  }

  @NotNull
  public static PsiElement createNewLine(@NotNull Project project) {
    return createNewLine(project, 1);
  }

  @NotNull
  public static PsiElement createNewLine(@NotNull Project project, int count) {
    // Math.max keeps the count at one or more: 0 or -2 give a single newline, 3 gives three; the
    // result is a whitespace element, not parsed Go.
    return PsiParserFacade.getInstance(project).createWhiteSpaceFromText(StringUtil.repeat("\n", Math.max(1, count)));
  }

  @NotNull
  public static PsiComment createLineCommentFromText(@NotNull Project project, @NotNull String text) {
    // A // prefix is added only when absent: x becomes // x, while //x is kept as written.
    String commentText = text.startsWith("//") ? text : "// " + text;
    // The comment is put before the package clause, so the following newline ends it and it is the
    // first PsiComment in the file.
    PsiComment comment = PsiTreeUtil.findChildOfType(createFileFromText(project, commentText + "\npackage foo"), PsiComment.class);
    if (comment == null) throw new IncorrectOperationException("Cannot create comment from text: " + text);
    return comment;
  }

  /**
   * A unary operator token such as {@code ^} or {@code -}.
   */
  @NotNull
  public static PsiElement createUnaryOperatorFromText(@NotNull Project project, @NotNull String operator) {
    // For operator ^ the snippet is package foo; var _ = ^a; text that does not parse as a unary
    // expression throws from createNotNull, and one that does but has no operator token throws
    // just below.
    GoUnaryExpr unary = createNotNull(project, "package foo; var _ = " + operator + "a", GoUnaryExpr.class, null);
    PsiElement token = unary.getOperator();
    if (token == null) throw new IncorrectOperationException("Not a unary operator: " + operator);
    return token;
  }

  // ---- expressions ----

  @NotNull
  public static GoExpression createExpression(@NotNull Project project, @NotNull String text) {
    return createExpression(project, text, null);
  }

  @NotNull
  public static GoExpression createExpression(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    // Only the first value is returned: text a, b parses as a two-value list and yields a, and an
    // empty value list counts as failure.
    GoVarSpec spec = createNotNull(project, "package foo; var _ = " + text, GoVarSpec.class, context);
    GoExpression expression = spec.getExpressionList().isEmpty() ? null : spec.getExpressionList().get(0);
    if (expression == null) throw new IncorrectOperationException("Cannot create expression from text: " + text);
    return expression;
  }

  @NotNull
  public static GoReferenceExpression createReferenceExpression(@NotNull Project project, @NotNull String name) {
    // The name becomes the value of a blank var, and the first reference expression found in that
    // snippet is returned.
    return createNotNull(project, "package foo; var _ = " + name, GoReferenceExpression.class, null);
  }

  @NotNull
  public static GoCallExpr createCallExpression(@NotNull Project project, @NotNull String text) {
    return createNotNull(project, "package foo; var _ = " + text, GoCallExpr.class, null);
  }

  @NotNull
  public static GoStringLiteral createStringLiteral(@NotNull Project project, @NotNull String text) {
    // The text is placed verbatim after var _ =, so it must carry its own quotes or backquotes to
    // parse as a string literal.
    return createNotNull(project, "package foo; var _ = " + text, GoStringLiteral.class, null);
  }

  @NotNull
  public static GoKey createKey(@NotNull Project project, @NotNull String name) {
    // The name is used as the key of a literal of type T with value nil: x gives package foo; var
    // _ = T{x: nil}, and the first key node is returned.
    return createNotNull(project, "package foo; var _ = T{" + name + ": nil}", GoKey.class, null);
  }

  // ---- types ----

  @NotNull
  public static GoType createType(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    // The text is the declared type of a blank var with no value, as []int giving package foo; var
    // _ []int; a spec without a type child throws.
    GoVarSpec spec = createNotNull(project, "package foo; var _ " + text, GoVarSpec.class, context);
    GoType type = spec.getType();
    if (type == null) throw new IncorrectOperationException("Cannot create type from text: " + text);
    return type;
  }

  @NotNull
  public static GoType createType(@NotNull Project project, @NotNull String text) {
    return createType(project, text, null);
  }

  /**
   * A type for text typed by the user; null when the text is not a type.
   */
  @Nullable
  public static GoType createTypeCheap(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    // Same snippet as createType, but an absent spec or absent type gives null rather than an
    // exception.
    GoVarSpec spec = createElement(project, "package foo; var _ " + text, GoVarSpec.class, context);
    return spec != null ? spec.getType() : null;
  }

  @Nullable
  public static GoType createTypeCheap(@NotNull Project project, @NotNull String text) {
    return createTypeCheap(project, text, null);
  }

  @NotNull
  public static GoTypeReferenceExpression createTypeReferenceExpression(@NotNull Project project, @NotNull String name) {
    // The name sits in type position of a blank var, and the first type reference expression in
    // that snippet is returned.
    return createNotNull(project, "package foo; var _ " + name, GoTypeReferenceExpression.class, null);
  }

  @NotNull
  public static GoTypeDeclaration createTypeDeclaration(@NotNull Project project, @NotNull String name, @NotNull String kind,
                                                        @NotNull String body) {
    // kind goes between the name and the opening brace, as struct or interface; the body follows
    // the newline after that brace and gets no newline of its own before the closing brace, so
    // name S, kind struct and body x int with a trailing newline give type S struct { x int }
    // across three lines.
    return createNotNull(project, "package foo\ntype " + name + " " + kind + " {\n" + body + "}", GoTypeDeclaration.class, null);
  }

  @NotNull
  public static GoMethodSpec createMethodSpec(@NotNull Project project, @NotNull String text) {
    // The text is one line of a blank interface's body, and the first method spec parsed there is
    // returned.
    return createNotNull(project, "package foo\ntype _ interface {\n" + text + "\n}", GoMethodSpec.class, null);
  }

  @NotNull
  public static GoSignature createFunctionSignatureFromText(@NotNull Project project, @NotNull String parameters) {
    // An empty result leaves a signature with no result part.
    return createFunctionSignatureFromText(project, parameters, "");
  }

  @NotNull
  public static GoSignature createFunctionSignatureFromText(@NotNull Project project, @NotNull String parameters, @NotNull String result) {
    GoFunctionDeclaration function =
      createNotNull(project, "package foo\nfunc f(" + parameters + ") " + result + " {}", GoFunctionDeclaration.class, null);
    GoSignature signature = function.getSignature();
    if (signature == null) throw new IncorrectOperationException("Cannot create signature: (" + parameters + ") " + result);
    return signature;
  }

  // ---- statements ----

  @NotNull
  public static GoStatement createStatement(@NotNull Project project, @NotNull String text) {
    GoBlock block = createBlock(project, text);
    // The text is parsed as a function body and only its first statement is returned; any further
    // statements are dropped.
    GoStatement statement = block.getStatementList().isEmpty() ? null : block.getStatementList().get(0);
    if (statement == null) throw new IncorrectOperationException("Cannot create statement from text: " + text);
    return statement;
  }

  @NotNull
  public static GoBlock createBlock(@NotNull Project project) {
    // Empty statement text gives a block holding only its braces and newlines.
    return createBlock(project, "");
  }

  @NotNull
  public static GoBlock createBlock(@NotNull Project project, @NotNull String statements) {
    // The statements go between the braces of a blank function, each on its own line after the
    // opening brace.
    GoFunctionDeclaration function = createNotNull(project, "package foo\nfunc _() {\n" + statements + "\n}", GoFunctionDeclaration.class, null);
    GoBlock block = function.getBlock();
    if (block == null) throw new IncorrectOperationException("Cannot create block from text: " + statements);
    return block;
  }

  @NotNull
  public static GoStatement createShortVarDeclarationStatement(@NotNull Project project, @NotNull String names, @NotNull String values) {
    // Names and values go either side of :=, so a, b and f() give a, b := f(), parsed through
    // createStatement.
    return createStatement(project, names + " := " + values);
  }

  @NotNull
  public static GoAssignmentStatement createAssignmentStatement(@NotNull Project project, @NotNull String left, @NotNull String right) {
    // Left and right go either side of = inside a function body; the first assignment statement
    // parsed is returned.
    return createNotNull(project, "package foo\nfunc _() {\n" + left + " = " + right + "\n}", GoAssignmentStatement.class, null);
  }

  @NotNull
  public static GoReturnStatement createReturnStatement(@NotNull Project project, @NotNull String expressions) {
    // Empty expressions give a bare return statement.
    return createNotNull(project, "package foo\nfunc _() {\nreturn " + expressions + "\n}", GoReturnStatement.class, null);
  }

  @NotNull
  public static GoIfStatement createIfStatement(@NotNull Project project, @NotNull String condition, @NotNull String thenBranch,
                                                @NotNull String elseBranch) {
    // Both branches are always written: the result is an if with an else block, each branch on its
    // own lines.
    String text = "if " + condition + " {\n" + thenBranch + "\n} else {\n" + elseBranch + "\n}";
    return createNotNull(project, "package foo\nfunc _() {\n" + text + "\n}", GoIfStatement.class, null);
  }

  /**
   * {@code if condition { thenBranch } else if ...}, where elseIfBranch is the text from "else".
   */
  @NotNull
  public static GoIfStatement createIfElseIfStatement(@NotNull Project project, @NotNull String condition, @NotNull String thenBranch,
                                                      @NotNull String elseIfBranch) {
    // elseIfBranch is appended right after the closing brace of the then block exactly as given,
    // as else if b { }; an empty one leaves an if with no else.
    String text = "if " + condition + " {\n" + thenBranch + "\n} " + elseIfBranch;
    return createNotNull(project, "package foo\nfunc _() {\n" + text + "\n}", GoIfStatement.class, null);
  }

  // ---- declarations ----

  @NotNull
  public static GoVarDeclaration createVarDeclaration(@NotNull Project project, @NotNull String text) {
    // Made in a function body, so its parent is the statement that a caller may put among statements.
    return createNotNull(project, "package foo\nfunc _() {\nvar " + text + "\n}", GoVarDeclaration.class, null);
  }

  @NotNull
  public static GoConstDeclaration createConstDeclaration(@NotNull Project project, @NotNull String text) {
    // Built at top level after the const keyword, unlike createVarDeclaration: text x = 1 gives
    // const x = 1, and a parenthesised group also fits.
    return createNotNull(project, "package foo\nconst " + text, GoConstDeclaration.class, null);
  }

  @NotNull
  public static GoVarSpec createVarSpec(@NotNull Project project, @NotNull String name, @Nullable String type, @Nullable String value) {
    // The spec text comes from specText, placed after var at top level.
    return createNotNull(project, "package foo\nvar " + specText(name, type, value), GoVarSpec.class, null);
  }

  @NotNull
  public static GoConstSpec createConstSpec(@NotNull Project project, @NotNull String name, @Nullable String type, @Nullable String value) {
    return createNotNull(project, "package foo\nconst " + specText(name, type, value), GoConstSpec.class, null);
  }

  @NotNull
  private static String specText(@NotNull String name, @Nullable String type, @Nullable String value) {
    // Null or empty parts are dropped: x, int, 1 gives x int = 1; x, null, 1 gives x = 1; x, int,
    // null gives x int.
    return name + (StringUtil.isNotEmpty(type) ? " " + type : "") + (StringUtil.isNotEmpty(value) ? " = " + value : "");
  }

  // ---- imports ----

  /** An import declaration of the text after its {@code import} keyword: one spec, or a parenthesised group. */
  @NotNull
  public static GoImportDeclaration createImportDeclaration(@NotNull Project project, @NotNull String text) {
    return createNotNull(project, "package foo\nimport " + text, GoImportDeclaration.class, null);
  }

  @NotNull
  public static GoImportDeclaration createImportDeclaration(@NotNull PsiFile contextFile, @NotNull String packagePath, @Nullable String alias,
                                                            boolean withParens) {
    // unquoteString then wrapWithDoubleQuote make fmt and "fmt" both come out as "fmt"; a
    // non-empty alias goes in front, so alias f gives f "fmt".
    String spec = (StringUtil.isNotEmpty(alias) ? alias + " " : "") + StringUtil.wrapWithDoubleQuote(StringUtil.unquoteString(packagePath));
    // Only the project of the file is used; withParens puts the spec on its own line inside ( and
    // ), giving a grouped declaration of one spec.
    return createImportDeclaration(contextFile.getProject(), withParens ? "(\n" + spec + "\n)" : spec);
  }

  /**
   * An import spec; the path may be given with or without its quotes.
   */
  @NotNull
  public static GoImportSpec createImportSpec(@NotNull PsiFile contextFile, @NotNull String packagePath, @Nullable String alias) {
    // Built without parentheses, so the declaration holds the single spec taken below.
    GoImportDeclaration declaration = createImportDeclaration(contextFile, packagePath, alias, false);
    GoImportSpec spec = declaration.getImportSpecList().isEmpty() ? null : declaration.getImportSpecList().get(0);
    if (spec == null) throw new IncorrectOperationException("Cannot create import spec for " + packagePath);
    return spec;
  }
}
