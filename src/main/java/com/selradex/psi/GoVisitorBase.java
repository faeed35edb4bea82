/*
 * Each visit method hands the element to the next, more general method, and every chain ends at
 * visitPsiElement, which passes it to the platform's visitElement. Element classes call their own
 * method from accept, as GoAddExprImpl does with visitAddExpr, so a subclass can override at any
 * level of a chain. For example, an add expression goes through visitAddExpr, visitBinaryExpr,
 * visitExpression, visitTypeOwner, visitCompositeElement and visitPsiElement. GoVisitor extends
 * this class with visitGoFile.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor with one method for each Go PSI interface; each method falls through to the method of
 * the interface it extends, so overriding a general method covers every more specific element.
 */
public class GoVisitorBase extends PsiElementVisitor {
  /**
   * Add, and, mul, or and conditional expressions all meet at visitBinaryExpr, so one override
   * there covers every binary form.
   */
  public void visitAddExpr(@NotNull GoAddExpr o) {
    visitBinaryExpr(o);
  }

  public void visitAndExpr(@NotNull GoAndExpr o) {
    visitBinaryExpr(o);
  }

  public void visitAnonymousFieldDefinition(@NotNull GoAnonymousFieldDefinition o) {
    visitNamedElement(o);
  }

  public void visitArgumentList(@NotNull GoArgumentList o) {
    visitCompositeElement(o);
  }

  public void visitArrayOrSliceType(@NotNull GoArrayOrSliceType o) {
    visitType(o);
  }

  public void visitAssignOp(@NotNull GoAssignOp o) {
    visitCompositeElement(o);
  }

  public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
    visitStatement(o);
  }

  public void visitBinaryExpr(@NotNull GoBinaryExpr o) {
    visitExpression(o);
  }

  /**
   * A block is treated as a lazy block first and then as a statements holder, so visitLazyBlock
   * also sees ordinary blocks.
   */
  public void visitBlock(@NotNull GoBlock o) {
    visitLazyBlock(o);
  }

  public void visitBreakStatement(@NotNull GoBreakStatement o) {
    visitStatement(o);
  }

  /**
   * Built-in argument lists go on through visitArgumentList, so an override there covers both
   * kinds of argument list.
   */
  public void visitBuiltinArgumentList(@NotNull GoBuiltinArgumentList o) {
    visitArgumentList(o);
  }

  /**
   * Built-in calls, calls and call-like expressions each go straight to visitExpression and none
   * passes through another, so each must be overridden on its own.
   */
  public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
    visitExpression(o);
  }

  public void visitCallExpr(@NotNull GoCallExpr o) {
    visitExpression(o);
  }

  public void visitCallLikeExpr(@NotNull GoCallLikeExpr o) {
    visitExpression(o);
  }

  /**
   * Expression case clauses, type case clauses and comm clauses all reach this method and then
   * visitStatementsHolder, like lazy blocks do.
   */
  public void visitCaseClause(@NotNull GoCaseClause o) {
    visitStatementsHolder(o);
  }

  public void visitChannelType(@NotNull GoChannelType o) {
    visitType(o);
  }

  public void visitCommCase(@NotNull GoCommCase o) {
    visitCompositeElement(o);
  }

  /**
   * A comm clause is visited as a case clause, so visitCaseClause also sees select clauses.
   */
  public void visitCommClause(@NotNull GoCommClause o) {
    visitCaseClause(o);
  }

  public void visitCompositeLit(@NotNull GoCompositeLit o) {
    visitExpression(o);
  }

  /**
   * Only elements that call this method directly arrive here; visitStructType goes to visitType
   * without passing through it.
   */
  public void visitCompositeType(@NotNull GoCompositeType o) {
    visitType(o);
  }

  public void visitConditionalExpr(@NotNull GoConditionalExpr o) {
    visitBinaryExpr(o);
  }

  /**
   * Const and var declarations share visitVarOrConstDeclaration, which leads on to
   * visitTopLevelDeclaration.
   */
  public void visitConstDeclaration(@NotNull GoConstDeclaration o) {
    visitVarOrConstDeclaration(o);
  }

  public void visitConstDefinition(@NotNull GoConstDefinition o) {
    visitVarOrConstDefinition(o);
  }

  /**
   * Const specs and var specs meet at visitVarOrConstSpec; short var declarations, range clauses
   * and receive statements join them through visitVarSpec.
   */
  public void visitConstSpec(@NotNull GoConstSpec o) {
    visitVarOrConstSpec(o);
  }

  public void visitConstraintElem(@NotNull GoConstraintElem o) {
    visitCompositeElement(o);
  }

  public void visitConstraintTerm(@NotNull GoConstraintTerm o) {
    visitCompositeElement(o);
  }

  public void visitContinueStatement(@NotNull GoContinueStatement o) {
    visitStatement(o);
  }

  public void visitConversionExpr(@NotNull GoConversionExpr o) {
    visitExpression(o);
  }

  public void visitDeferStatement(@NotNull GoDeferStatement o) {
    visitStatement(o);
  }

  /**
   * This overload takes a GoElement. visitPsiElement calls visitElement with a PsiElement
   * argument, so Java picks the platform's visitElement(PsiElement) and not this method, and no
   * loop arises.
   */
  public void visitElement(@NotNull GoElement o) {
    visitCompositeElement(o);
  }

  public void visitElseStatement(@NotNull GoElseStatement o) {
    visitStatement(o);
  }

  public void visitEmptyStatement(@NotNull GoEmptyStatement o) {
    visitStatement(o);
  }

  public void visitExprCaseClause(@NotNull GoExprCaseClause o) {
    visitCaseClause(o);
  }

  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
    visitSwitchStatement(o);
  }

  /**
   * Every expression kind ends here and then goes to visitTypeOwner, so overriding visitTypeOwner
   * also catches all expressions.
   */
  public void visitExpression(@NotNull GoExpression o) {
    visitTypeOwner(o);
  }

  public void visitExpressionCodeFragment(@NotNull GoExpressionCodeFragment o) {
    visitCompositeElement(o);
  }

  public void visitFallthroughStatement(@NotNull GoFallthroughStatement o) {
    visitStatement(o);
  }

  public void visitFieldDeclaration(@NotNull GoFieldDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitFieldDefinition(@NotNull GoFieldDefinition o) {
    visitNamedElement(o);
  }

  /**
   * Field names and type reference expressions reach visitReferenceExpressionBase; plain reference
   * expressions go to visitExpression instead.
   */
  public void visitFieldName(@NotNull GoFieldName o) {
    visitReferenceExpressionBase(o);
  }

  public void visitForClause(@NotNull GoForClause o) {
    visitCompositeElement(o);
  }

  public void visitForStatement(@NotNull GoForStatement o) {
    visitStatement(o);
  }

  /**
   * Function and method declarations meet at visitFunctionOrMethodDeclaration, which passes them
   * to visitTopLevelDeclaration.
   */
  public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
    visitFunctionOrMethodDeclaration(o);
  }

  public void visitFunctionLit(@NotNull GoFunctionLit o) {
    visitExpression(o);
  }

  public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
    visitTopLevelDeclaration(o);
  }

  public void visitFunctionType(@NotNull GoFunctionType o) {
    visitType(o);
  }

  public void visitGoStatement(@NotNull GoGoStatement o) {
    visitStatement(o);
  }

  public void visitGotoStatement(@NotNull GoGotoStatement o) {
    visitStatement(o);
  }

  public void visitIfStatement(@NotNull GoIfStatement o) {
    visitStatement(o);
  }

  public void visitImportDeclaration(@NotNull GoImportDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitImportList(@NotNull GoImportList o) {
    visitCompositeElement(o);
  }

  public void visitImportSpec(@NotNull GoImportSpec o) {
    visitNamedElement(o);
  }

  public void visitIncDecStatement(@NotNull GoIncDecStatement o) {
    visitStatement(o);
  }

  public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr o) {
    visitExpression(o);
  }

  public void visitInterfaceType(@NotNull GoInterfaceType o) {
    visitType(o);
  }

  public void visitKey(@NotNull GoKey o) {
    visitCompositeElement(o);
  }

  public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
    visitNamedElement(o);
  }

  public void visitLabelRef(@NotNull GoLabelRef o) {
    visitCompositeElement(o);
  }

  public void visitLabeledStatement(@NotNull GoLabeledStatement o) {
    visitStatement(o);
  }

  public void visitLazyBlock(@NotNull GoLazyBlock o) {
    visitStatementsHolder(o);
  }

  public void visitLeftHandExprList(@NotNull GoLeftHandExprList o) {
    visitCompositeElement(o);
  }

  public void visitLiteral(@NotNull GoLiteral o) {
    visitExpression(o);
  }

  public void visitLiteralValue(@NotNull GoLiteralValue o) {
    visitCompositeElement(o);
  }

  public void visitMapType(@NotNull GoMapType o) {
    visitType(o);
  }

  public void visitMethodDeclaration(@NotNull GoMethodDeclaration o) {
    visitFunctionOrMethodDeclaration(o);
  }

  /**
   * Method specs reach visitNamedSignatureOwner directly, the same method that functions and
   * methods reach through visitTopLevelDeclaration.
   */
  public void visitMethodSpec(@NotNull GoMethodSpec o) {
    visitNamedSignatureOwner(o);
  }

  public void visitMulExpr(@NotNull GoMulExpr o) {
    visitBinaryExpr(o);
  }

  /**
   * Type specs, import specs, receivers, labels, parameters, fields, type parameters and var or
   * const definitions all come through here before visitCompositeElement.
   */
  public void visitNamedElement(@NotNull GoNamedElement o) {
    visitCompositeElement(o);
  }

  public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
    visitNamedElement(o);
  }

  public void visitOptionalRawTypeOwner(@NotNull GoOptionalRawTypeOwner o) {
    visitCompositeElement(o);
  }

  public void visitOrExpr(@NotNull GoOrExpr o) {
    visitBinaryExpr(o);
  }

  public void visitPackageClause(@NotNull GoPackageClause o) {
    visitCompositeElement(o);
  }

  public void visitParType(@NotNull GoParType o) {
    visitType(o);
  }

  public void visitParamDefinition(@NotNull GoParamDefinition o) {
    visitNamedElement(o);
  }

  /**
   * A parameter declaration is visited as a raw type owner; visitRawKeyValueTypesOwner and
   * visitRawTypeListOwner form a separate chain that it does not join.
   */
  public void visitParameterDeclaration(@NotNull GoParameterDeclaration o) {
    visitRawTypeOwner(o);
  }

  public void visitParameters(@NotNull GoParameters o) {
    visitCompositeElement(o);
  }

  public void visitParenthesesExpr(@NotNull GoParenthesesExpr o) {
    visitExpression(o);
  }

  public void visitPointerType(@NotNull GoPointerType o) {
    visitType(o);
  }

  /**
   * Qualifiers skip visitCompositeElement and go straight to visitPsiElement.
   */
  public void visitQualifier(@NotNull GoQualifier o) {
    visitPsiElement(o);
  }

  /**
   * A range clause is visited as a var spec, so a visitVarSpec override also sees range clauses,
   * receive statements and short var declarations.
   */
  public void visitRangeClause(@NotNull GoRangeClause o) {
    visitVarSpec(o);
  }

  public void visitRawKeyValueTypesOwner(@NotNull GoRawKeyValueTypesOwner o) {
    visitRawTypeListOwner(o);
  }

  public void visitRawTypeListOwner(@NotNull GoRawTypeListOwner o) {
    visitCompositeElement(o);
  }

  public void visitRawTypeOwner(@NotNull GoRawTypeOwner o) {
    visitCompositeElement(o);
  }

  public void visitReceiver(@NotNull GoReceiver o) {
    visitNamedElement(o);
  }

  public void visitRecvStatement(@NotNull GoRecvStatement o) {
    visitVarSpec(o);
  }

  /**
   * Reference expressions are visited only as expressions; visitReferenceExpressionBase is not
   * reached from here.
   */
  public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
    visitExpression(o);
  }

  public void visitReferenceExpressionBase(@NotNull GoReferenceExpressionBase o) {
    visitCompositeElement(o);
  }

  public void visitResolvable(@NotNull GoResolvable o) {
    visitCompositeElement(o);
  }

  public void visitResult(@NotNull GoResult o) {
    visitCompositeElement(o);
  }

  public void visitReturnStatement(@NotNull GoReturnStatement o) {
    visitStatement(o);
  }

  public void visitSelectStatement(@NotNull GoSelectStatement o) {
    visitStatement(o);
  }

  public void visitSendStatement(@NotNull GoSendStatement o) {
    visitStatement(o);
  }

  public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
    visitVarSpec(o);
  }

  public void visitSignature(@NotNull GoSignature o) {
    visitCompositeElement(o);
  }

  public void visitSimpleStatement(@NotNull GoSimpleStatement o) {
    visitStatement(o);
  }

  public void visitSpecType(@NotNull GoSpecType o) {
    visitType(o);
  }

  /**
   * Every statement kind, including switch, type switch and simple statements, ends here before
   * visitCompositeElement.
   */
  public void visitStatement(@NotNull GoStatement o) {
    visitCompositeElement(o);
  }

  public void visitStatementsHolder(@NotNull GoStatementsHolder o) {
    visitCompositeElement(o);
  }

  public void visitStringLiteral(@NotNull GoStringLiteral o) {
    visitExpression(o);
  }

  public void visitStructType(@NotNull GoStructType o) {
    visitType(o);
  }

  public void visitSwitchStart(@NotNull GoSwitchStart o) {
    visitCompositeElement(o);
  }

  /**
   * Expression switches and type switches share this method and then go to visitStatement.
   */
  public void visitSwitchStatement(@NotNull GoSwitchStatement o) {
    visitStatement(o);
  }

  public void visitTag(@NotNull GoTag o) {
    visitCompositeElement(o);
  }

  /**
   * Type, const and var declarations take the else branch. A method declaration is traced as
   * visitMethodDeclaration, visitFunctionOrMethodDeclaration, this method,
   * visitNamedSignatureOwner, visitNamedElement, visitCompositeElement, visitPsiElement.
   */
  public void visitTopLevelDeclaration(@NotNull GoTopLevelDeclaration o) {
    // A function or method is a named signature owner as well; it goes on that way, so it reaches
    // visitNamedElement and still reaches visitCompositeElement once.
    if (o instanceof GoFunctionOrMethodDeclaration) visitNamedSignatureOwner((GoFunctionOrMethodDeclaration)o);
    else visitCompositeElement(o);
  }

  /**
   * Array or slice, channel, map, pointer, struct, interface, function, parenthesised, spec, type
   * list, type parameter and composite types all reach this method.
   */
  public void visitType(@NotNull GoType o) {
    visitCompositeElement(o);
  }

  public void visitTypeArguments(@NotNull GoTypeArguments o) {
    visitCompositeElement(o);
  }

  public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr o) {
    visitExpression(o);
  }

  public void visitTypeCaseClause(@NotNull GoTypeCaseClause o) {
    visitCaseClause(o);
  }

  public void visitTypeDeclaration(@NotNull GoTypeDeclaration o) {
    visitTopLevelDeclaration(o);
  }

  /**
   * A type list is visited only as a type; it does not pass through visitRawTypeListOwner.
   */
  public void visitTypeList(@NotNull GoTypeList o) {
    visitType(o);
  }

  /**
   * Every expression reaches this method through visitExpression.
   */
  public void visitTypeOwner(@NotNull GoTypeOwner o) {
    visitCompositeElement(o);
  }

  public void visitTypeParamDefinition(@NotNull GoTypeParamDefinition o) {
    visitNamedElement(o);
  }

  public void visitTypeParameter(@NotNull GoTypeParameter o) {
    visitType(o);
  }

  public void visitTypeParameterDeclaration(@NotNull GoTypeParameterDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitTypeParameters(@NotNull GoTypeParameters o) {
    visitCompositeElement(o);
  }

  public void visitTypeParametersOwner(@NotNull GoTypeParametersOwner o) {
    visitCompositeElement(o);
  }

  public void visitTypeReferenceExpression(@NotNull GoTypeReferenceExpression o) {
    visitReferenceExpressionBase(o);
  }

  public void visitTypeSpec(@NotNull GoTypeSpec o) {
    visitNamedElement(o);
  }

  public void visitTypeSwitchGuard(@NotNull GoTypeSwitchGuard o) {
    visitCompositeElement(o);
  }

  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
    visitSwitchStatement(o);
  }

  public void visitUnaryExpr(@NotNull GoUnaryExpr o) {
    visitExpression(o);
  }

  public void visitValue(@NotNull GoValue o) {
    visitCompositeElement(o);
  }

  public void visitVarDeclaration(@NotNull GoVarDeclaration o) {
    visitVarOrConstDeclaration(o);
  }

  public void visitVarDefinition(@NotNull GoVarDefinition o) {
    visitVarOrConstDefinition(o);
  }

  public void visitVarOrConstDeclaration(@NotNull GoVarOrConstDeclaration o) {
    visitTopLevelDeclaration(o);
  }

  public void visitVarOrConstDefinition(@NotNull GoVarOrConstDefinition o) {
    visitNamedElement(o);
  }

  /**
   * Takes the raw GoVarOrConstSpec type, so const specs and var specs can both be passed in
   * without a type argument.
   */
  public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
    visitCompositeElement(o);
  }

  public void visitVarSpec(@NotNull GoVarSpec o) {
    visitVarOrConstSpec(o);
  }

  /**
   * Every chain except the one from visitQualifier passes through here.
   */
  public void visitCompositeElement(@NotNull GoCompositeElement o) {
    visitPsiElement(o);
  }

  /**
   * Hands the element to the platform's visitElement, the last step of each chain, so an override
   * here sees an element once for each accept call.
   */
  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }
}
