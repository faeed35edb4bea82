package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports test functions in _test.go files whose signature go test rejects ("wrong signature for
 * TestXxx, must be: func TestXxx(t *testing.T)"): Test, Benchmark, Fuzz and TestMain functions
 * take one pointer to the matching testing type and return nothing; examples take and return
 * nothing.
 */
public class GoTestSignaturesInspection extends GoVisitor {
  private static final String TESTING_PATH = "testing";

  @NotNull private final GoProblemsHolder myHolder;

  public GoTestSignaturesInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
    super.visitFunctionDeclaration(o);
    String name = o.getName();
    GoFile file = o.getContainingFile();
    if (name == null || !(o.getParent() instanceof GoFile) || !GoTestFinder.isTestFile(file)) return;
    GoTestFunctionType type = GoTestFunctionType.fromName(name);
    if (type == null || !isTestSuffix(name.substring(type.getPrefix().length()))) return;
    PsiElement identifier = o.getIdentifier();
    GoSignature signature = o.getSignature();
    if (type == GoTestFunctionType.EXAMPLE) {
      if (signature != null && !isValidExampleSignature(signature)) {
        myHolder.registerProblem(identifier != null ? identifier : o,
                                 message("go.inspection.problem.wrong.test.signature", code(name), code("func " + name + "()")));
      }
      return;
    }
    String testingType = getTestingTypeName(type);
    if (testingType == null) return;
    String qualifier = getTestingPackageQualifier(file);
    if (!isValidTestOrBenchmarkSignature(o, type, qualifier)) {
      String typeText = (qualifier == null || qualifier.isEmpty() ? "" : qualifier + ".") + testingType;
      String parameter = Character.toLowerCase(testingType.charAt(0)) + " *" + typeText;
      myHolder.registerProblem(identifier != null ? identifier : o,
                               message("go.inspection.problem.wrong.test.signature", code(name),
                                       code("func " + name + "(" + parameter + ")")));
    }
  }

  /**
   * The name under which the file refers to the testing package: its alias or "testing", "" for a
   * dot import, null when the file doesn't import it.
   */
  @Nullable
  public static String getTestingPackageQualifier(@NotNull GoFile file) {
    for (GoImportSpec spec : file.getImports()) {
      if (!TESTING_PATH.equals(spec.getPath()) || spec.isForSideEffects()) continue;
      if (spec.isDot()) return "";
      String alias = spec.getAlias();
      return alias != null ? alias : TESTING_PATH;
    }
    return null;
  }

  /**
   * Whether the function takes exactly one parameter, a pointer to the testing type of its kind
   * (T, B, F or M), and returns nothing.
   */
  public static boolean isValidTestOrBenchmarkSignature(@NotNull GoFunctionDeclaration function,
                                                        @NotNull GoTestFunctionType type,
                                                        @Nullable String testingPackageQualifier) {
    String testingType = getTestingTypeName(type);
    GoSignature signature = function.getSignature();
    if (testingType == null || signature == null || testingPackageQualifier == null || hasResult(signature)) return false;
    if (function.getTypeParameters() != null) return false;
    List<GoParameterDeclaration> declarations = signature.getParameters().getParameterDeclarationList();
    if (declarations.size() != 1) return false;
    GoParameterDeclaration declaration = declarations.get(0);
    if (declaration.isVariadic() || declaration.getParamDefinitionList().size() > 1) return false;
    GoType parameterType = declaration.getType();
    if (!(parameterType instanceof GoPointerType)) return false;
    GoType pointee = ((GoPointerType)parameterType).getType();
    String expected = testingPackageQualifier.isEmpty() ? testingType : testingPackageQualifier + "." + testingType;
    return pointee != null && expected.equals(pointee.getText().replaceAll("\\s+", ""));
  }

  /**
   * Whether an example function takes nothing and returns nothing.
   */
  public static boolean isValidExampleSignature(@NotNull GoSignature signature) {
    GoParameters parameters = signature.getParameters();
    return parameters.getParameterDeclarationList().isEmpty() && !hasResult(signature);
  }

  private static boolean hasResult(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    return result != null && !result.isVoid();
  }

  /**
   * A name is a test name when the part after the prefix is empty or doesn't start with a lower-case
   * letter: "Test", "TestFoo" and "Test_foo" are tests, "Testfoo" is not.
   */
  private static boolean isTestSuffix(@NotNull String suffix) {
    return suffix.isEmpty() || !Character.isLowerCase(suffix.charAt(0));
  }

  @Nullable
  private static String getTestingTypeName(@NotNull GoTestFunctionType type) {
    if (type == GoTestFunctionType.TEST) return "T";
    if (type == GoTestFunctionType.BENCHMARK) return "B";
    if (type == GoTestFunctionType.TEST_MAIN) return "M";
    return "FUZZ".equals(type.name()) ? "F" : null;
  }
}
