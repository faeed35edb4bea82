/*
 * Generates Go table-driven test functions for selected Go functions and methods, then inserts
 * them into an existing test file. The constructor records the target file's package, import path,
 * existing imports and top-level names. generateTests builds a complete Go source text with
 * generateTestFile, parses it into a scratch file, copies over the imports the target lacks, and
 * appends the generated functions before reformatting them. For each function, a TestProperties
 * object first works out every name and the shape of the test; the emit methods then write text
 * through GoStringBuilder. importPackage records each package the emitted text refers to, so the
 * import section is printed only after all bodies exist.
 */
package com.selradex.execution.testing.creator;

import com.selradex.codeInsight.imports.GoImportPackageQuickFix;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves one target file. The registered packages and the reserved test names build
 * up across calls, so a second generateTests call on the same instance still sees the names the
 * first one chose.
 */
public class GoTestGenerator {
  /**
   * Passed to importPackage with package name "assert", so its qualifier is "assert." unless the
   * import quick fix asks for an alias.
   */
  static final String TESTIFY_ASSERT_PACKAGE = "github.com/stretchr/testify/assert";

  private final GoFile myTargetTestFile;
  private final String myTestPackageName;
  private final String myTestImportPath;
  /**
   * Maps an import path to a pair of (local name, alias or null). It is seeded from the target's
   * imports so generated code reuses their local names, and importPackage adds every new path it
   * meets.
   */
  private final Map<String, Pair<String, String>> myPackageNames = new HashMap<>();
  /**
   * Top-level names already in the target file. getTestName reserves each chosen test name here,
   * so a clash gets a numeric suffix.
   */
  private final Set<String> myOccupiedNames = new HashSet<>();

  /**
   * Read by TestProperties when it is constructed (the wantErr field type) and by runTests, so set
   * it before generateTests.
   */
  private boolean myUseTestifyAssert;

  public GoTestGenerator(@NotNull GoFile targetTestFile) {
    myTargetTestFile = targetTestFile;

    myTestPackageName = myTargetTestFile.getPackageName();
    // Both values may be null; generateTestFile rejects that before importPackage dereferences
    // them.
    myTestImportPath = importPath(myTargetTestFile);

    MultiMap<String, GoImportSpec> importsMap = myTargetTestFile.getImportMap();
    // A MultiMap can hold several specs under one local name. When two specs share a path, the
    // last put wins.
    for (String localName : importsMap.keySet()) {
      for (GoImportSpec spec : importsMap.get(localName)) {
        myPackageNames.put(spec.getPath(), Pair.create(localName, spec.getAlias()));
      }
    }

    // Blank or unnamed declarations give null names, and addIfNotNull skips those.
    myTargetTestFile.getConstants().forEach(it -> ContainerUtil.addIfNotNull(myOccupiedNames, it.getName()));
    myTargetTestFile.getVars().forEach(it -> ContainerUtil.addIfNotNull(myOccupiedNames, it.getName()));
    myTargetTestFile.getTypes().forEach(it -> ContainerUtil.addIfNotNull(myOccupiedNames, it.getName()));
    myTargetTestFile.getFunctions().forEach(it -> ContainerUtil.addIfNotNull(myOccupiedNames, it.getName()));
  }

  public void setUseTestifyAssert(boolean useTestifyAssert) {
    myUseTestifyAssert = useTestifyAssert;
  }

  /**
   * Returns the inserted copies of the new test functions. The target file is changed only when at
   * least one function was generated.
   */
  @NotNull
  public List<GoFunctionDeclaration> generateTests(@NotNull List<GoFunctionOrMethodDeclaration> functions) {
    if (functions.isEmpty()) return Collections.emptyList();

    // The text is parsed so that functions and imports can be taken from it as PSI. The
    // placeholder package clause in that text is never copied.
    GoFile generatedTest = GoElementFactory.createFileFromText(myTargetTestFile.getProject(), generateTestFile(functions));
    List<GoFunctionDeclaration> generatedFunctions = new ArrayList<>(generatedTest.getFunctions());
    if (generatedFunctions.isEmpty()) return Collections.emptyList();

    // Throws NullPointerException when the target file has no import list.
    GoImportList targetImports = Objects.requireNonNull(myTargetTestFile.getImportList());
    // Imports are compared by path only, so an already imported path is never added again, even
    // under another alias.
    Set<String> existingImportPaths = myTargetTestFile.getImportedPackagesMap().keySet();

    for (GoImportSpec anImport : generatedTest.getImports()) {
      if (!existingImportPaths.contains(anImport.getPath())) {
        targetImports.addImport(anImport.getPath(), anImport.getAlias());
      }
    }

    List<GoFunctionDeclaration> result = new ArrayList<>();
    // Sorted by test name, so insertion order does not depend on the order of the selected
    // functions.
    Collections.sort(generatedFunctions, Comparator.comparing(PsiNamedElement::getName));
    // The same blank-line element is added before every function. add inserts a copy, so reusing
    // it is fine.
    PsiElement newLine = GoElementFactory.createNewLine(myTargetTestFile.getProject(), 2);
    for (GoFunctionDeclaration testFunction : generatedFunctions) {
      myTargetTestFile.add(newLine);
      // add returns the element actually placed in the file, and that element, not the scratch
      // one, is returned and reformatted.
      PsiElement added = myTargetTestFile.add(testFunction);
      ContainerUtil.addIfNotNull(result, ObjectUtils.tryCast(added, GoFunctionDeclaration.class));
    }

    // Only the newly added functions are reformatted, which leaves existing code untouched.
    GoFormatterUtil.reformat(myTargetTestFile, result);

    return result;
  }

  @NonNls
  private String generateTestFile(@NotNull List<GoFunctionOrMethodDeclaration> functions) {
    assert !functions.isEmpty();

    GoStringBuilder out = new GoStringBuilder();

    // importPackage calls equals on both fields, so they must be checked before the first import
    // is requested.
    if (myTestPackageName == null) {
      throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.test.package.name"));
    }
    if (myTestImportPath == null) {
      throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.test.import.path"));
    }

    // The import path doubles as the package name. The result is "testing." unless the target
    // itself is that package.
    String testingDot = importPackage("testing");

    // Only the first function's package qualifier is computed, and it is used for every generated
    // test.
    String packageQualifier = getPackageQualifier(functions.iterator().next());

    // All properties are built before any text is written. This reserves every test name and
    // registers the receiver, argument and result type packages up front.
    List<TestProperties> testProperties = ContainerUtil.map(functions,
                                                            function -> getTestProperties(function, packageQualifier));

    for (TestProperties properties : testProperties) {
      // For example, "func TestFoo(t *testing.T) {", where the t variable's name can change to
      // avoid clashes.
      out.block("func " + properties.testName + "(" + properties.tVarName + " *" + testingDot + "T) ",
                () -> {
                  declareFieldsType(out, properties);
                  declareArgsType(out, properties);
                  declareTestCases(out, properties);
                  runTests(out, properties, testingDot);
                });
    }

    // The import section must be built last, because the emit calls above register packages in
    // myPackageNames as a side effect.
    return "package pkg\n\n" + getImportsSection() + "\n\n" + out;
  }

  /**
   * Emits the range loop over the test cases and a t.Run subtest per case. The closing parenthesis
   * of the Run call is appended right after the block's brace.
   */
  private void runTests(@NotNull GoStringBuilder out, @NotNull TestProperties properties, @NotNull String testingDot) {
    out.block("for _, " + properties.testCaseName + " := range " + properties.testCasesName + " ",
              () -> {
                String testName = properties.getTestCaseField("name");
                out.block(properties.tVarName + ".Run(" + testName + ", func(" + properties.tVarName + " *" + testingDot + "T) ",
                          () -> {
                            // The receiver value and writer buffers must exist before the call
                            // text that refers to them.
                            initReceiver(out, properties);
                            initWriters(out, properties);
                            if (myUseTestifyAssert) {
                              generateTestifyAsserts(out, properties);
                            }
                            else {
                              // When the call is inline, checkError or checkResult puts it inside
                              // the if header instead, e.g. "if got := Foo(tt.args.x); got !=
                              // tt.want {".
                              if (!properties.isCallInline()) {
                                out.indent(call(properties)).append("\n");
                              }
                              if (properties.isReturnsError()) {
                                checkError(out, properties);
                              }
                              for (TestInOut writer : properties.writers) {
                                checkWriter(out, properties, writer);
                              }
                              for (FunctionResult result : properties.results) {
                                // The error result is already covered by checkError.
                                if (!properties.isErrorResult(result)) {
                                  checkResult(out, properties, result);
                                }
                              }
                            }
                          }, false).append(")\n");
              });
  }

  private void checkResult(@NotNull GoStringBuilder out, @NotNull TestProperties properties, @NotNull FunctionResult testResult) {
    // Basic types compare with !=. Anything else uses reflect.DeepEqual, so reflect is imported
    // only when such a result exists.
    out.indent("if ");

    if (properties.isCallInline()) {
      out.append(call(properties)).append("; ");
    }
    if (testResult.isBasicType) {
      out.append(testResult.gotName).append(" != ").append(properties.getTestCaseField(testResult.wantName)).append(" ");
    }
    else {
      String reflectDot = importPackage("reflect");
      out.append("!").append(reflectDot).append("DeepEqual(").append(testResult.gotName).append(", ")
        .append(properties.getTestCaseField(testResult.wantName)).append(") ");
    }

    out.block(() -> {
      out.indent(properties.tVarName)
        .append(".Errorf(\"").append(properties.functionName).append("() ");
      // With several results, the message names the result, e.g. "Foo() got1 = %v, want %v".
      if (properties.results.size() > 1) {
        out.append(testResult.gotName).append(" ");
      }
      out.append("= %v, want %v\", ").append(testResult.gotName).append(", ").append(properties.getTestCaseField(testResult.wantName))
        .append(")\n");
    });
  }

  private static void checkWriter(@NotNull GoStringBuilder out, @NotNull TestProperties properties, @NotNull TestInOut writer) {
    // The got variable mirrors the want name: "wantOut" trims to "Out" and becomes "gotOut", and
    // "want1" becomes "got1".
    String wantName = writer.wantName;
    String gotName = "got" + StringUtil.capitalize(StringUtil.trimStart(wantName, "want"));
    // Writers are bytes.Buffer values created by initWriters, so String() reads what the function
    // wrote.
    out.indent("if ").append(gotName).append(" := ").append(writer.inputName).append(".String(); ");
    out.append(gotName).append(" != ").append(properties.getTestCaseField(wantName)).block(() -> {
      out.indent(properties.tVarName)
        .append(".Errorf(\"").append(properties.functionName).append("() ");
      if (properties.hasSeveralChecks()) {
        out.append(gotName).append(" ");
      }
      out.append("= %v, want %v\", ").append(gotName).append(", ").append(properties.getTestCaseField(wantName)).append(")\n");
    });
  }

  /**
   * Checks only whether an error occurred: (err != nil) is compared with the bool wantErr field of
   * the test case.
   */
  private static void checkError(GoStringBuilder out, TestProperties properties) {
    out.indent("if ");

    if (properties.isCallInline()) {
      out.append(call(properties)).append("; ");
    }
    String err = properties.errorName;
    String wantErr = properties.wantErrorName;
    out.indent("(" + err + " != nil) != " + properties.getTestCaseField(wantErr) + " ")
      .block(() -> {
        out.indent(properties.tVarName)
          .append(".Errorf(\"").append(properties.functionName).append("() error = %v, " + wantErr + " %v\", " +
                                                                       err +
                                                                       ", " +
                                                                       properties.getTestCaseField(wantErr) +
                                                                       ")\n");

        // When other checks follow, the subtest returns after an error mismatch so the remaining
        // results are not compared.
        if (properties.hasSeveralChecks()) {
          out.indent("return");
        }
      });
  }

  /**
   * Only struct receivers become a local variable, built from tt.fields, e.g. "s := &Server{addr:
   * tt.fields.addr,}", or "T{}" when there are no fields. Non-struct receivers come straight from
   * a test case field in callNoAssign.
   */
  private void initReceiver(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    Receiver receiver = properties.receiver;
    if (receiver != null && receiver.isStruct) {
      out.indent(receiver.name).append(" := ");
      if (receiver.isPointer) {
        out.append("&");
      }
      out.append(receiver.type);
      if (receiver.fields.isEmpty()) {
        out.append("{}");
      }
      else {
        out.block(() -> {
          for (ReceiverField field : receiver.fields) {
            out.indent(field.name).append(": ").append(properties.getTestCaseField("fields")).append(".").append(field.name).append(",\n");
          }
        });
      }
    }
  }

  private void initWriters(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    if (!properties.writers.isEmpty()) {
      // bytes is imported only when at least one writer exists.
      String bytesDot = importPackage("bytes");
      for (TestInOut writer : properties.writers) {
        out.indent(writer.inputName).append(" := &").append(bytesDot).append("Buffer{}\n");
      }
    }
  }

  private static void declareFieldsType(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    // The fields struct type is declared only for receivers with fields, matching the "fields"
    // member that declareTestCases adds.
    Receiver receiver = properties.receiver;
    if (receiver != null && !receiver.fields.isEmpty()) {
      out.declareStructType(properties.fieldsTypeName, () -> {
        for (ReceiverField field : receiver.fields) {
          out.indent(field.name).append(" ").append(field.type).append("\n");
        }
      });
    }
  }

  private static void declareArgsType(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    // Declared only when there is at least one non-writer parameter. Writers are never in args.
    if (!properties.inputs.isEmpty()) {
      out.declareStructType(properties.argsTypeName, () -> {
        for (TestIn input : properties.inputs) {
          out.indent(input.name).append(" ").append(input.type).append("\n");
        }
      });
    }
  }

  private static void declareTestCases(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    out.block(properties.testCasesName + " := []struct ",
              () -> {
                out.indent("name string\n");
                Receiver receiver = properties.receiver;
                if (receiver != null) {
                  if (!receiver.fields.isEmpty()) {
                    out.indent("fields " + properties.fieldsTypeName + "\n");
                  }
                  else if (!receiver.isStruct) {
                    out.indent(receiver.name).append(" ").append(receiver.type).append("\n");
                  }
                }
                if (!properties.inputs.isEmpty()) {
                  out.indent("args " + properties.argsTypeName + "\n");
                }
                for (TestWant want : properties.wants) {
                  out.indent(want.name).append(" ").append(want.type).append("\n");
                }
              }, false)
      .block(() -> out.indent("// TODO: Add test cases.\n"));
  }

  /**
   * Assigns every result, e.g. "got, err := s.Do(tt.args.x)". The names come from
   * FunctionResult.gotName, in declaration order.
   */
  private static String call(@NotNull TestProperties properties) {
    StringBuilder result = new StringBuilder();
    if (!properties.results.isEmpty()) {
      result.append(String.join(", ", ContainerUtil.map(properties.results, functionResult -> functionResult.gotName)));
      result.append(" := ");
    }
    result.append(callNoAssign(properties));
    return result.toString();
  }

  private static String callNoAssign(@NotNull TestProperties properties) {
    StringBuilder result = new StringBuilder();
    Receiver receiver = properties.receiver;
    if (receiver != null) {
      // A struct receiver is the local variable made by initReceiver, while a non-struct receiver
      // is read from the test case, e.g. "tt.r.".
      String receiverExpression = receiver.isStruct ? receiver.name : properties.getTestCaseField(receiver.name);
      result.append(receiverExpression).append(".");
    }
    else {
      // Empty when the tested function lives in the test file's own package.
      result.append(properties.packageQualifier);
    }
    result.append(properties.functionName)
      .append("(").append(String.join(", ", properties.getArgExpressions())).append(")");
    return result.toString();
  }

  @NotNull
  private TestProperties getTestProperties(@NotNull GoFunctionOrMethodDeclaration function, @NotNull String packageQualifier) {
    GoSignature signature = function.getSignature();
    if (signature == null) {
      throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.function.signature"));
    }

    return new TestProperties(function, packageQualifier);
  }

  /**
   * Three shapes: with no writers and no results, a bare call; with one result and no writers, the
   * call nested in the assertion; otherwise assign all results, then assert each.
   */
  private void generateTestifyAsserts(@NotNull GoStringBuilder out, @NotNull TestProperties properties) {
    if (properties.writers.isEmpty() && properties.results.isEmpty()) {
      out.indent(call(properties)).append("\n");
    }
    else if (properties.writers.isEmpty() && properties.results.size() == 1) {
      FunctionResult result = properties.results.get(0);
      // The single result is the error. The wantErr assertion function receives the call directly.
      if (properties.isReturnsError()) {
        testifyCheckError(out, properties, callNoAssign(properties));
      }
      else {
        out.indent(testifyAssertEqualf(properties, properties.getTestCaseField(result.wantName), callNoAssign(properties))).append("\n");
      }
    }
    else {
      out.indent(call(properties)).append("\n");
      if (properties.isReturnsError()) {
        testifyCheckError(out, properties, properties.errorName);
      }
      for (TestInOut writer : properties.writers) {
        out.indent(testifyAssertEqualf(properties, properties.getTestCaseField(writer.wantName), writer.inputName + ".String()"))
          .append("\n");
      }
      for (FunctionResult result : properties.results) {
        if (!properties.isErrorResult(result)) {
          out.indent(testifyAssertEqualf(properties, properties.getTestCaseField(result.wantName), result.gotName)).append("\n");
        }
      }
    }
  }

  @NotNull
  private String testifyAssertEqualf(@NotNull TestProperties properties, @NotNull String want, @NotNull String got) {
    List<String> args = new ArrayList<>();
    args.add(properties.tVarName);
    args.add(want);
    args.add(got);
    args.add("\"" + properties.functionName + "(" +
             Strings.join(Collections.nCopies(properties.argExpressions.size(), "%v"), ", ") +
             ")\"");
    args.addAll(properties.getArgExpressions());
    return testifyAssertQName("Equalf") + "(" + StringUtil.join(args, ", ") + ")";
  }

  /**
   * The wantErr field is an assert.ErrorAssertionFunc, called as tt.wantErr(t, err,
   * fmt.Sprintf(...)). With several checks its bool result guards a return, so later assertions
   * are skipped.
   */
  private void testifyCheckError(@NotNull GoStringBuilder out, @NotNull TestProperties properties, @NotNull String gotErr) {
    out.indent();
    if (properties.hasSeveralChecks()) {
      out.append("if !");
    }
    out.append(properties.getTestCaseField(properties.wantErrorName));
    out.append("(");
    out.append(properties.tVarName).append(", ");
    out.append(gotErr).append(", ");
    out.append(importPackage("fmt") + "Sprintf(");
    out.append("\"" + properties.functionName + "(" +
               Strings.join(Collections.nCopies(properties.argExpressions.size(), "%v"), ", ") +
               ")\", ");
    out.append(String.join(", ", properties.getArgExpressions()));
    out.append("))");
    if (properties.hasSeveralChecks()) {
      out.block(() -> out.indent("return"));
    }
    else {
      out.append("\n");
    }
  }

  private String testifyAssertQName(@NotNull String symbolName) {
    String assertDot = importPackage(TESTIFY_ASSERT_PACKAGE, "assert");
    return assertDot + symbolName;
  }

  @NotNull
  public String getTypeExpression(@NotNull GoType type, boolean variadic) {
    String typeText = getTypeText(type);
    if (variadic) {
      return "[]" + typeText;
    }
    return typeText;
  }

  @NotNull
  public static String getInputName(@NotNull Set<String> usedNames, @Nullable String name, int index) {
    if (name != null) return name;
    return chooseNameWithSuffix(usedNames, "in", index);
  }

  @NotNull
  @NonNls
  private static String getResultName(@Nullable String returnName, int index) {
    if (returnName != null) {
      return "got" + StringUtil.capitalize(returnName);
    }
    return  index == 0 ? "got" : "got" + index;
  }

  @NotNull
  @NonNls
  private static String getWantName(@Nullable String name, int index) {
    if (name != null) {
      return "want" + StringUtil.capitalize(name);
    }
    return index == 0 ? "want" : "want" + index;
  }

  @NotNull
  private String getPackageQualifier(@NotNull GoFunctionOrMethodDeclaration function) {
    GoFile file = ((GoNamedElement)function).getContainingFile();
    String packageName = file.getPackageName();
    String importPath = importPath(file);
    return importPackage(importPath, packageName);
  }

  @NotNull
  private String getTestName(@NotNull GoFunctionOrMethodDeclaration function) {
    @NonNls String name = function.getName();

    if (name != null && name.startsWith("Test")) {
      return chooseName(myOccupiedNames, name);
    }

    if (function instanceof GoMethodDeclaration) {
      GoType type = ((GoMethodDeclaration)function).getReceiverType();
      if (type == null) {
        throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.method.receiver.type", function.getName()));
      }
      // Strips pointer and parentheses so that *T and (T) both resolve to the declaration of T.
      PsiElement resolve = GoTypeUtil.unwrapPointerAndParTypes(type).resolve(null);
      if (resolve instanceof GoNamedElement) {
        @NonNls String receiverTypeName = ((GoNamedElement)resolve).getName();
        if (!((GoNamedElement)resolve).isPublic()) {
          receiverTypeName = "_" + receiverTypeName;
        }
        return chooseName(myOccupiedNames, "Test" + receiverTypeName + "_" + name);
      }
      throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.method.receiver.type", function.getName()));
    }
    @NonNls String testName = function.isPublic() ? "Test" + name : "Test_" + name;
    return chooseName(myOccupiedNames, testName);
  }

  private static boolean isBasicType(@NotNull GoType type, @NotNull GoFunctionOrMethodDeclaration context) {
    // True when the underlying type is string, bool or numeric, i.e. the generated check can use
    // !=.
    GoType underlyingType = type.getUnderlyingType(context);

    return GoTypeUtil.isString(underlyingType, context)
           || GoTypeUtil.isBoolean(underlyingType, context)
           || GoTypeUtil.isNumericType(underlyingType, context);
  }

  @NotNull
  private static String chooseName(@NotNull Set<String> usedNames, @NotNull @NonNls String preferredName, @NonNls String... otherPreferredNames) {
    if (usedNames.add(preferredName)) {
      return preferredName;
    }
    for (String name : otherPreferredNames) {
      if (usedNames.add(name)) {
        return name;
      }
    }
    return chooseNameWithSuffix(usedNames, preferredName, 1);
  }

  private static String chooseNameWithSuffix(@NotNull Set<String> usedNames, @NotNull String prefix, int suffix) {
    // Stops because each pass adds a new candidate, and usedNames holds only finitely many names.
    while (true) {
      String name = prefix + suffix;
      if (usedNames.add(name)) return name;
      suffix += 1;
    }
  }

  @NotNull
  private static List<Arg> getArgs(@NotNull GoParameters parameters) {
    List<Arg> result = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      GoType paramType = declaration.getType();
      if (paramType == null) {
        continue;
      }

      List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
      if (definitions.isEmpty()) {
        result.add(new Arg(null, paramType, declaration.isVariadic()));
      }
      else {
        for (GoParamDefinition definition : definitions) {
          result.add(new Arg(definition.isBlank() ? null : definition.getName(), paramType, declaration.isVariadic()));
        }
      }
    }
    return result;
  }

  @NotNull
  private static List<Return> getReturns(@NotNull GoFunctionOrMethodDeclaration function) {
    List<Return> result = new ArrayList<>();

    GoResult functionResult = function.getResult();
    if (functionResult != null) {
      GoParameters resultParams = functionResult.getParameters();
      List<GoParameterDeclaration> resultDecl = resultParams != null
                                                ? resultParams.getParameterDeclarationList()
                                                : Collections.emptyList();
      if (resultDecl.isEmpty()) {
        GoType type = functionResult.getType();
        if (type != null) {
          result.add(new Return(null, type));
        }
      }
      else {
        for (GoParameterDeclaration declaration : resultDecl) {
          GoType type = declaration.getType();
          if (type == null) {
            continue;
          }

          List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
          if (definitions.isEmpty()) {
            result.add(new Return(null, type));
          }
          else {
            for (GoParamDefinition definition : definitions) {
              result.add(new Return(definition.isBlank() ? null : definition.getName(), type));
            }
          }
        }
      }
    }

    return result;
  }

  @NotNull
  private String importPackage(@NotNull @NonNls String importPath) {
    return importPackage(importPath, importPath);
  }

  @NotNull
  private String importPackage(@Nullable String importPath, @Nullable String packageName) {
    // && binds tighter than ||, so the own-package test needs both to match, and either null alone
    // returns "".
    if (myTestImportPath.equals(importPath) && myTestPackageName.equals(packageName) || importPath == null || packageName == null) {
      return "";
    }

    Pair<String, String> localNameAndAlias = myPackageNames.get(importPath);
    if (localNameAndAlias == null) {
      GoImportSpec spec = GoElementFactory.createImportSpec(myTargetTestFile, importPath, null);
      ResolveState state = GoPsiImplUtil.createContextOnElement(myTargetTestFile);
      Collection<GoPackage> packages = spec.resolve(state);

      if (packages.isEmpty()) {
        String localName = GoPsiImplUtil.sanitizePackageName(importPath);
        localNameAndAlias = Pair.create(localName, null);
      }
      else {
        String alias = GoImportPackageQuickFix.getImportAlias(importPath, packageName);
        localNameAndAlias = alias != null ? Pair.create(alias, alias) : Pair.create(packageName, null);
      }
      myPackageNames.put(importPath, localNameAndAlias);
    }

    // A dot-imported package is referenced without any qualifier.
    return (".".equals(localNameAndAlias.first) ? "" : localNameAndAlias.first + ".");
  }

  @NotNull
  private String getTypeText(@NotNull GoType type) {
    GoTypeReferenceExpression expression = type.getTypeReferenceExpression();
    if (expression == null) {
      return type.getText();
    }

    PsiElement resolved = type.resolve(null);
    GoFile typeFile = ObjectUtils.tryCast(resolved != null ? resolved.getContainingFile() : null, GoFile.class);
    if (GoPsiImplUtil.isBuiltinFile(typeFile)) {
      return type.getText();
    }

    String importPath = importPath(typeFile);
    String packageName = typeFile != null ? typeFile.getPackageName() : null;

    return importPackage(importPath, packageName) + expression.getIdentifier().getText();
  }

  @Nullable
  private String importPath(@Nullable GoFile file) {
    GoPackage pkg = file != null ? GoPackage.of(file) : null;
    String importPath = pkg != null ? pkg.getImportPath(GoVendoringUtil.isVendoringEnabled(myTargetTestFile)) : null;
    if (importPath != null) {
      return importPath;
    }
    // try the best
    return pkg != null ? pkg.getName() : null;
  }

  @NotNull
  private String getImportsSection() {
    StringBuilder result = new StringBuilder();
    List<String> importPaths = new ArrayList<>(myPackageNames.keySet());
    Collections.sort(importPaths);
    for (String importPath : importPaths) {
      result.append("import ");
      String alias = myPackageNames.get(importPath).second;
      if (alias != null) {
        result.append(alias).append(" ");
      }
      result.append("\"").append(importPath).append("\"\n");
    }
    return result.toString();
  }

  /**
   * Unchecked, so it passes through the generation calls. The message comes from the resource
   * bundle.
   */
  static class TestGenerationException extends RuntimeException {
    TestGenerationException(@NotNull String message) {
      super(message);
    }
  }

  /**
   * Precomputes, for one function, every name the generated test uses and which inputs, writers,
   * results and receiver it has. The emit methods only read it.
   */
  private final class TestProperties {
    private final String functionName;
    private final String packageQualifier;
    private final String testName;
    private final String errorName;
    private final String wantErrorName;
    private final String tVarName;
    private final String fieldsTypeName;
    private final String argsTypeName;
    private final String testCasesName;
    private final String testCaseName;
    /**
     * Non-writer arguments are stored as "args.x" and rewritten to "tt.args.x" by
     * getArgExpressions. Writers are stored as their bare buffer variable name.
     */
    private final List<String> argExpressions = new ArrayList<>();
    private final List<TestIn> inputs = new ArrayList<>();
    private final List<TestInOut> writers = new ArrayList<>();
    private final List<TestWant> wants = new ArrayList<>();
    private final List<FunctionResult> results = new ArrayList<>();
    private final Receiver receiver;

    private TestProperties(@NotNull GoFunctionOrMethodDeclaration function, @NotNull String packageQualifier) {
      functionName = function.getName();
      this.packageQualifier = packageQualifier;
      this.testName = getTestName(function);

      // inputIndex counts every parameter. outputIndex counts outputs and is shared by unnamed
      // writers and all non-error results, so numbering runs on across both.
      int inputIndex = 0;
      int outputIndex = 0;

      GoSignature signature = Objects.requireNonNull(function.getSignature());
      List<Arg> args = getArgs(signature.getParameters());
      // Named parameters are reserved first so a generated "inN" never equals a real parameter
      // name.
      Set<String> usedInputNames = new HashSet<>(ContainerUtil.filter(ContainerUtil.map(args, arg -> arg.name), Objects::nonNull));
      for (Arg arg : args) {
        String inputName = getInputName(usedInputNames, arg.name, inputIndex++);
        // A variadic io.Writer is handled as an ordinary argument.
        boolean isWriter = !arg.variadic && GoStdlibUtil.isStdLibType(arg.type, function, "io", "Writer", false);
        if (isWriter) {
          argExpressions.add(inputName);
          String wantName = getWantName(arg.name, outputIndex);
          // Only unnamed writers consume an output index. For func(w io.Writer) int, the writer's
          // want is "wantW" and the result still gets "want" and "got".
          if (arg.name == null) {
            outputIndex += 1;
          }
          writers.add(new TestInOut(inputName, wantName));
          wants.add(new TestWant(wantName, "string"));
        }
        else {
          String typeExpression = getTypeExpression(arg.type, arg.variadic);
          argExpressions.add("args." + inputName + (arg.variadic ? "..." : ""));
          inputs.add(new TestIn(inputName, typeExpression));
        }
      }

      String errName = null;
      String wantErrName = null;
      boolean errFound = false;
      List<Return> returns = getReturns(function);
      // Every return but the last becomes an ordinary want/got pair. Any error among them sets
      // errFound, after which the last return is also treated as an ordinary value: (error, error)
      // gives want/got and want1/got1.
      for (int i = 0; i < returns.size() - 1; i++) {
        Return functionReturn = returns.get(i);
        String typeExpression = getTypeExpression(functionReturn.type, false);
        String wantName = getWantName(functionReturn.name, outputIndex);
        wants.add(new TestWant(wantName, typeExpression));
        String resultName = getResultName(functionReturn.name, outputIndex);
        results.add(new FunctionResult(resultName,
                                       wantName,
                                       isBasicType(functionReturn.type, function)));
        errFound |= GoTypeUtil.isError(functionReturn.type, function);
        outputIndex++;
      }

      Return lastReturn = ContainerUtil.getLastItem(returns);
      if (lastReturn != null) {
        if (!errFound && GoTypeUtil.isError(lastReturn.type, function)) {
          // The err variable must not clash with writer variables or named earlier results. A
          // result already named "err" makes it "err1" and "wantErr1".
          Set<String> usedNames = new HashSet<>(ContainerUtil.map(writers, writer -> writer.inputName));
          for (int i = 0; i < returns.size() - 1; i++) ContainerUtil.addIfNotNull(usedNames, returns.get(i).name);
          errName = chooseName(usedNames, "err");
          wantErrName = "want" + StringUtil.capitalize(errName);
          // isBasicType is irrelevant for this entry, since checkResult and the assert loops skip
          // the error result.
          if (myUseTestifyAssert) {
            wants.add(new TestWant(wantErrName, testifyAssertQName("ErrorAssertionFunc")));
            results.add(new FunctionResult(errName, wantErrName, false));
          }
          else {
            wants.add(new TestWant(wantErrName, "bool"));
            results.add(new FunctionResult(errName, wantErrName, true));
          }
        }
        else {
          String typeExpression = getTypeExpression(lastReturn.type, false);
          String wantName = getWantName(lastReturn.name, outputIndex);
          wants.add(new TestWant(wantName, typeExpression));
          results.add(new FunctionResult(getResultName(lastReturn.name, outputIndex),
                                         wantName,
                                         isBasicType(lastReturn.type, function)));
        }
      }
      errorName = errName;
      wantErrorName = wantErrName;

      // Computed after the results because getReceiver picks a name that avoids the writer, got
      // and want names.
      receiver = getReceiver(function);

      // Scaffolding names avoid writer variables and a struct receiver variable, so a receiver
      // named t makes the testing variable "t1".
      Set<String> usedNames = new HashSet<>(ContainerUtil.map(writers, writer -> writer.inputName));

      if (receiver != null && receiver.isStruct) {
        usedNames.add(receiver.name);
      }

      tVarName = chooseName(usedNames, "t");
      testCaseName = chooseName(usedNames, "tt", "tc", "test", "testCase");
      fieldsTypeName = chooseName(usedNames, "fields");
      argsTypeName = chooseName(usedNames, "args", "arguments");
      testCasesName = chooseName(usedNames, "tests", "testCases");
    }

    @Nullable
    private Receiver getReceiver(@NotNull GoFunctionOrMethodDeclaration function) {
      GoMethodDeclaration method = ObjectUtils.tryCast(function, GoMethodDeclaration.class);
      if (method == null) {
        return null;
      }

      GoReceiver goReceiver = method.getReceiver();
      if (goReceiver == null) {
        throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.method.receiver", function.getName()));
      }

      // Checked before unwrapping. initReceiver uses it to prefix "&".
      boolean isPointer = goReceiver.getType() instanceof GoPointerType;
      GoType unwrappedType = GoTypeUtil.unwrapPointerAndParTypes(goReceiver.getType());
      if (unwrappedType == null) {
        throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.method.receiver.type", function.getName()));
      }
      PsiElement resolvedType = unwrappedType.resolve(null);

      String receiverType = getTypeExpression(unwrappedType, false);

      @NonNls String preferredReceiverName = goReceiver.getName();
      // An unnamed or blank receiver is named after up to two lowercased letters of its type name,
      // so Server gives "se" and X gives "x". "x" is used when the type is not a type spec.
      if (preferredReceiverName == null || "_".equals(preferredReceiverName)) {
        GoTypeSpec typeSpec = ObjectUtils.tryCast(resolvedType, GoTypeSpec.class);
        if (typeSpec != null) {
          String typeName = typeSpec.getName();
          preferredReceiverName = !StringUtil.isEmpty(typeName)
                                  ? StringUtil.toLowerCase(typeName.substring(0, Math.min(typeName.length(), 2)))
                                  : "x";
        }
        else {
          preferredReceiverName = "x";
        }
      }

      List<ReceiverField> receiverFields = new ArrayList<>();
      boolean isStruct = false;

      GoTypeSpec typeSpec = ObjectUtils.tryCast(resolvedType, GoTypeSpec.class);
      // Only a type spec whose type is a struct literal counts as a struct. Any field without a
      // type or name aborts generation.
      GoStructType struct = typeSpec != null ? ObjectUtils.tryCast(typeSpec.getSpecType().getType(), GoStructType.class) : null;
      if (struct != null) {
        isStruct = true;
        for (GoNamedElement field : struct.getFieldDefinitions()) {
          GoType type = field.getGoType(GoPsiImplUtil.createContextOnElement(function));
          String fieldName = field.getName();
          if (type != null && fieldName != null) {
            receiverFields.add(new ReceiverField(fieldName, getTypeExpression(type, false)));
          }
          else {
            throw new TestGenerationException(GoBundle.message("go.test.creator.cannot.find.field.type", field.getName()));
          }
        }
      }

      String receiverName;
      // A struct receiver is a local variable, so it avoids writer and got names. A non-struct
      // receiver is a test case member, so it avoids "name", "args" and the want fields.
      if (isStruct) {
        Set<String> names = new HashSet<>();
        names.addAll(ContainerUtil.map(writers, writer -> writer.inputName));
        names.addAll(ContainerUtil.map(results, result -> result.gotName));

        receiverName = chooseName(names, preferredReceiverName);
      }
      else {
        @NonNls Set<String> names = new HashSet<>();
        names.add("name");
        names.add("args");
        names.addAll(ContainerUtil.map(wants, want -> want.name));

        receiverName = chooseName(names, preferredReceiverName);
      }

      return new Receiver(receiverName, receiverType, isStruct, isPointer, receiverFields);
    }

    boolean isReturnsError() {
      return errorName != null;
    }

    boolean isErrorResult(@NotNull FunctionResult result) {
      // When errorName is set, the error entry is always the last one added to results.
      return errorName != null && result == ContainerUtil.getLastItem(results);
    }

    boolean isCallInline() {
      // True for one result and no writers, e.g. func F() error or func F() int.
      return writers.isEmpty() && results.size() == 1;
    }

    boolean hasSeveralChecks() {
      // Counts writers plus results. It decides whether messages name the checked value and
      // whether a failed error check returns.
      return writers.size() + results.size() > 1;
    }

    @NotNull
    public List<String> getArgExpressions() {
      List<String> result = new ArrayList<>();
      for (String expression : argExpressions) {
        if (expression.startsWith("args.")) {
          result.add(getTestCaseField(expression));
        }
        else {
          result.add(expression);
        }
      }
      return result;
    }

    @NotNull
    public String getTestCaseField(@NotNull @NonNls String fieldName) {
      // Prefixes the per-case loop variable, e.g. "tt.wantErr".
      return testCaseName + "." + fieldName;
    }
  }

  /**
   * A parameter as read from the signature. name is null for unnamed or blank parameters.
   */
  private static final class Arg {
    @Nullable
    final String name;
    final GoType type;
    final boolean variadic;

    private Arg(@Nullable String name, @NotNull GoType type, boolean variadic) {
      this.name = name;
      this.type = type;
      this.variadic = variadic;
    }
  }

  /**
   * A declared result. name is null for unnamed or blank results.
   */
  private static final class Return {
    @Nullable
    final String name;
    final GoType type;

    private Return(@Nullable String name, @NotNull GoType type) {
      this.name = name;
      this.type = type;
    }
  }

  /**
   * A member of the args struct: parameter name and type text.
   */
  private static final class TestIn {
    final String name;
    final String type;

    private TestIn(@NotNull String name, @NotNull String type) {
      this.name = name;
      this.type = type;
    }
  }

  /**
   * A writer parameter: the bytes.Buffer variable passed to the call and the want field holding
   * its expected string.
   */
  private static final class TestInOut {
    final String inputName;
    final String wantName;

    private TestInOut(@NotNull String inputName, @NotNull String wantName) {
      this.inputName = inputName;
      this.wantName = wantName;
    }
  }

  /**
   * A member of the test case struct with its type text.
   */
  private static final class TestWant  {
    final String name;
    final String type;

    private TestWant(@NotNull @NonNls String wantName, @NotNull @NonNls String wantType) {
      name = wantName;
      type = wantType;
    }
  }

  /**
   * A receiver struct field copied into the fields struct and used to initialise the receiver.
   */
  private static final class ReceiverField {
    final String name;
    final String type;

    private ReceiverField(@NotNull String name, @NotNull String type) {
      this.name = name;
      this.type = type;
    }
  }

  /**
   * Pairs the variable assigned from the call with its want field. isBasicType chooses != over
   * reflect.DeepEqual.
   */
  private static final class FunctionResult {
    final String gotName;
    final String wantName;
    final boolean isBasicType;

    private FunctionResult(@NotNull String gotName, @NotNull String wantName, boolean isBasicType) {
      this.gotName = gotName;
      this.wantName = wantName;
      this.isBasicType = isBasicType;
    }
  }

  /**
   * The method receiver. fields stays empty for non-struct types, and name is the chosen variable
   * or field name.
   */
  private static final class Receiver {
    final String name;
    final String type;
    final boolean isStruct;
    final boolean isPointer;
    final List<ReceiverField> fields;

    private Receiver(@NotNull String name, @NotNull String type, boolean isStruct, boolean isPointer, List<ReceiverField> fields) {
      this.name = name;
      this.type = type;
      this.isStruct = isStruct;
      this.isPointer = isPointer;
      this.fields = fields;
    }
  }
}
