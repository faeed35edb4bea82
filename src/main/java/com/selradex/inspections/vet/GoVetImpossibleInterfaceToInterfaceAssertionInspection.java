/*
 * Reports Go type assertions from one interface type to another that can never succeed, because
 * both interfaces declare a method with the same name but signatures that
 * GoTypeUtil.areSignaturesIdentical does not accept as identical. Plain assertions arrive through
 * visitTypeAssertionExpr, and type switches arrive through visitTypeSwitchStatement, which walks
 * each case clause and each type listed in it. Both paths resolve underlying types, keep only
 * interface-to-interface pairs, and share findImpossibleInterfaceToInterfaceConversion, which
 * indexes both method sets by name and collects the conflicting names. Problems are registered on
 * the asserted type, and only those found in switch clauses carry a quick fix.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoDeleteImpossibleAssertedInterfaceInClauseQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVetImpossibleInterfaceToInterfaceAssertionInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr typeAssertion) {
        super.visitTypeAssertionExpr(typeAssertion);

        if (typeAssertion.getType_() != null) return; // type switching expression handled by visitTypeSwitchStatement

        // Working with underlying types lets a named interface declared as `type R interface{...}`
        // be compared by its method set rather than by its name.
        GoType underlyingTypeToAssert = typeAssertion.getExpression().getGoUnderlyingType(null);
        if (!(underlyingTypeToAssert instanceof GoInterfaceType)) return;

        GoType assertedType = typeAssertion.getType();
        // getType can return null while an assertion is still incomplete, so the lookup is guarded
        // and such an assertion is not checked.
        GoType assertedUnderlyingType = assertedType != null ? assertedType.getUnderlyingType(assertedType) : null;
        if (!(assertedUnderlyingType instanceof GoInterfaceType)) return;

        GoInspectionMessage message = findImpossibleInterfaceToInterfaceConversion((GoInterfaceType)underlyingTypeToAssert,
                                                                                   assertedType, (GoInterfaceType)assertedUnderlyingType);
        if (message == null) return;

        // The problem is anchored on the asserted type rather than the whole expression, and this
        // path offers no quick fix.
        holder.registerProblem(assertedType, message); 
      }

      @Override
      public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement typeSwitch) {
        super.visitTypeSwitchStatement(typeSwitch);

        GoExpression typeSwitchGuardExpression = typeSwitch.getTypeSwitchGuard().getExpression();
        // Only guards of the form `x.(type)` are checked, so the interface being switched on comes
        // from the assertion operand.
        if (!(typeSwitchGuardExpression instanceof GoTypeAssertionExpr)) return;

        GoType underlyingTypeToAssert = ((GoTypeAssertionExpr)typeSwitchGuardExpression).getExpression().getGoUnderlyingType(null);
        if (!(underlyingTypeToAssert instanceof GoInterfaceType)) return;

        List<GoTypeCaseClause> clauses = typeSwitch.getTypeCaseClauseList();
        for (GoTypeCaseClause caseClause: clauses) {
          // Every clause is checked against the same operand interface, so one switch can report
          // several problems.
          checkClause(caseClause, (GoInterfaceType)underlyingTypeToAssert);
        }
      }

      private void checkClause(@NotNull GoTypeCaseClause caseClause,
                               @NotNull GoInterfaceType underlyingTypeToAssert) {
        GoType caseClauseTypes = caseClause.getType();
        if (caseClauseTypes == null) return; // Default clause

        // A clause such as `case A, B:` gives a list of two types, and each is checked on its own.
        List<GoType> assertedTypes = GoTypeUtil.getListOfTypesFromTypeList(caseClauseTypes);
        int numberOfAssertedTypes = assertedTypes.size();

        for (GoType assertedType: assertedTypes) {
          checkAssertedTypeInClause(underlyingTypeToAssert, assertedType, caseClause, numberOfAssertedTypes);
        }
      }

      private void checkAssertedTypeInClause(@NotNull GoInterfaceType underlyingTypeToAssert,
                                             @NotNull GoType assertedType,
                                             @NotNull GoTypeCaseClause caseClause,
                                             int numberOfAssertedTypes) {
        GoType assertedUnderlyingType = assertedType.getUnderlyingType(assertedType);
        // Non-interface case types such as `int` or a struct are skipped, because only two
        // interfaces can clash in this way.
        if (!(assertedUnderlyingType instanceof GoInterfaceType)) return;

        GoInspectionMessage message =
          findImpossibleInterfaceToInterfaceConversion(underlyingTypeToAssert, assertedType, (GoInterfaceType)assertedUnderlyingType);
        if (message == null) return;

        // The clause and the number of types in it are passed to the fix together with the
        // offending type.
        LocalQuickFix fix = new GoDeleteImpossibleAssertedInterfaceInClauseQuickFix(caseClause, assertedType, numberOfAssertedTypes);
        holder.registerProblem(assertedType, message, fix);
      }

      // Returns null when the assertion can succeed; e.g. `interface{ Read() int }` asserted to
      // `interface{ Read() string }` shares the name Read with differing signatures, so Read is
      // reported.
      @Nullable
      private GoInspectionMessage findImpossibleInterfaceToInterfaceConversion(@NotNull GoInterfaceType interfaceToAssert,
                                                                               @NotNull GoType assertedInterface,
                                                                               @NotNull GoInterfaceType assertedUnderlyingInterface) {
        List<GoMethodSpec> interfaceToAssertMethods = interfaceToAssert.getAllMethods();
        int interfaceToAssertMethodNumber = interfaceToAssertMethods.size();
        if (interfaceToAssertMethodNumber == 0) return null; // Guaranteed conversion

        List<GoMethodSpec> assertedInterfaceMethods = assertedUnderlyingInterface.getAllMethods();
        int assertedInterfaceMethodNumber = assertedInterfaceMethods.size();

        if (assertedInterfaceMethodNumber == 0) return null; // Guaranteed conversion

        // Null method names become the empty string so every map key is non-null; if two methods
        // share a name, each map keeps only one entry for it.
        Function<GoMethodSpec, Pair<String, GoMethodSpec>> getNameAndElementFromMethod = method ->
          Pair.pair(StringUtil.notNullize(method.getName()), method);
        Map<String, GoMethodSpec> interfaceToAssertMethodByName = ContainerUtil.map2Map(interfaceToAssertMethods,
                                                                                                 getNameAndElementFromMethod);
        Map<String, GoMethodSpec> assertedInterfaceMethodByName = ContainerUtil.map2Map(assertedInterfaceMethods,
                                                                                                 getNameAndElementFromMethod);

        // Only names present in both interfaces can conflict; a method that appears on just one
        // side can still be satisfied by some value.
        Collection<String> intersectedMethodNames = ContainerUtil.intersection(assertedInterfaceMethodByName.keySet(),
                                                                               interfaceToAssertMethodByName.keySet());

        Set<String> ambiguousMethodNames = getAmbiguousMethodNames(interfaceToAssertMethodByName, assertedInterfaceMethodByName,
                                                                   intersectedMethodNames);

        // All conflicting names are gathered before the message is built, so one problem lists
        // every clash instead of only the first.
        return ambiguousMethodNames.size() != 0 ?
          buildMessage(interfaceToAssert, assertedInterface, ambiguousMethodNames) :
          null;
      }

      @NotNull
      private GoInspectionMessage buildMessage(@NotNull GoInterfaceType interfaceToAssert,
                                               @NotNull GoType assertedInterface,
                                               @NotNull Set<String> ambiguousMethodNames) {
        // The key is passed to message() with the operand interface, the asserted type and the
        // method list, in that order.
        String messageTemplate = "go.inspection.problem.impossible.interface.assertion";
        String interfaceToAssertName = code(interfaceToAssert.getPresentationText());
        String assertedInterfaceName = code(assertedInterface.getPresentationText());
        // Each name is wrapped by code() and joined with ", "; the order follows HashSet
        // iteration, so it does not follow declaration order.
        String ambiguousMethods = StringUtil.join(ContainerUtil.map(ambiguousMethodNames, name -> code(name)), ", ");
        return message(messageTemplate, interfaceToAssertName, assertedInterfaceName, ambiguousMethods); 
      }

      @NotNull
      private Set<String> getAmbiguousMethodNames(@NotNull Map<String, GoMethodSpec> interfaceToAssertMethodByName,
                                                  @NotNull Map<String, GoMethodSpec> assertedInterfaceMethodByName,
                                                  @NotNull Collection<String> intersectedMethodNames) {
        Set<String> ambiguousMethodNames = new HashSet<>();
        for (String intersectedMethodName: intersectedMethodNames) {
          GoMethodSpec expressionInterfaceMethod = interfaceToAssertMethodByName.get(intersectedMethodName);
          GoMethodSpec assertedInterfaceMethod = assertedInterfaceMethodByName.get(intersectedMethodName);
          // Identical signatures for a shared name leave the assertion satisfiable; any difference
          // is enough to make it impossible.
          if (!GoTypeUtil.areSignaturesIdentical(expressionInterfaceMethod, assertedInterfaceMethod, true)) {
            ambiguousMethodNames.add(intersectedMethodName);
          }
        }
        return ambiguousMethodNames;
      }
    };
  }
}
