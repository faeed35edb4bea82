/*
 * Decides which elements in Go test files get a gutter run marker, and picks each marker's icon
 * from stored test results. The public getInfo looks at two kinds of element. One is the opening
 * brace of a table-test entry. The other is an identifier naming a package context, a test
 * function, a gocheck or testify method, a testify suite type, or a subtest call. For each match
 * it builds a test name and a protocol ("gotest" or "gosuite"), and the private getInfo and
 * getTestState pair look up the last recorded state to choose the icon. Every marker shares one
 * tooltip and the executor actions at index 0.
 */
package com.selradex.execution.testing;

import com.selradex.GoTypes;
import com.selradex.execution.GoRunConfigurationProducerBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.frameworks.gocheck.GocheckFramework;
import com.selradex.execution.testing.frameworks.testify.GoTestifySupport;
import com.selradex.execution.testing.table.GoTableTestFunctionInfo;
import com.selradex.execution.testing.table.GoTableTestUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.TestStateStorage;
import com.intellij.execution.lineMarker.ExecutorAction;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestRunLineMarkerProvider extends RunLineMarkerContributor {
  /**
   * The element is ignored, so every marker shows the same tooltip text.
   */
  private static final Function<PsiElement, String> TOOLTIP_PROVIDER = (e) -> GoBundle.message("go.test.run.test.tooltip");

  @Nullable
  public Info getInfo(@NotNull PsiElement e) {
    // This brace branch runs before the test-file, project and injection checks below, so those
    // filters do not apply to table-test entries.
    if (e.getNode().getElementType() == GoTypes.LBRACE) { // table test support
      GoLiteralValue literalValue = ObjectUtils.tryCast(e.getParent(), GoLiteralValue.class);
      GoValue value = literalValue != null ? ObjectUtils.tryCast(literalValue.getParent(), GoValue.class) : null;
      // A brace outside a literal inside a value gives a null value; getSubtestName then finds no
      // enclosing function and returns null.
      String testName = getSubtestName(value);
      if (testName != null) {
        return getInfo(e.getContainingFile(), "gotest", testName);
      }
    }

    if (e.getNode().getElementType() == GoTypes.IDENTIFIER) {
      PsiElement parent = e.getParent();
      PsiFile file = e.getContainingFile();
      // For identifiers, non-test files, files outside the project and injected fragments get no
      // marker at all.
      if (!GoTestFinder.isTestFile(file) || !GoUtil.isInProject(file) || InjectedLanguageManager.getInstance(e.getProject()).isInjectedFragment(file)) {
        return null;
      }

      if (GoRunConfigurationProducerBase.isPackageContext(e)) {
        // Package-level markers use the plain run icon and never consult stored test state.
        return new Info(AllIcons.RunConfigurations.TestState.Run_run, TOOLTIP_PROVIDER, ExecutorAction.getActions(0));
      }

      if (parent instanceof GoFunctionOrMethodDeclaration) {
        String name = ((GoFunctionOrMethodDeclaration)parent).getName();
        GoTestFunctionType functionType = GoTestFunctionType.fromName(name);
        // textMatches limits the marker to the identifier that is the declaration's own name, and
        // TestMain is always excluded even though it parses as a test function type.
        if (functionType != null && e.textMatches(StringUtil.notNullize(name)) && functionType != GoTestFunctionType.TEST_MAIN) {
          if (parent instanceof GoFunctionDeclaration) {
            // An example function only gets a marker when it has an output comment, since
            // hasOutputComments checks getExampleOutput.
            if (functionType == GoTestFunctionType.EXAMPLE && !hasOutputComments((GoFunctionOrMethodDeclaration)parent)) {
              return null;
            }
            return getInfo(file, "gotest", ((GoFunctionDeclaration)parent).getName());
          }
          else if (parent instanceof GoMethodDeclaration &&
                   (isGocheckMethod((GoFunctionOrMethodDeclaration)parent) ||
                    GoTestifySupport.isRunnableTestifyMethod((GoMethodDeclaration)parent))) {
            GoReceiver receiver = ((GoMethodDeclaration)parent).getReceiver();
            String receiverName = (String)ObjectUtils.doIfNotNull(receiver, item -> item.getName());
            // With receiver name "S" and method "TestA" the lookup name is "S.TestA"; a missing or
            // empty receiver name gives just "TestA".
            String receiverText = StringUtil.isNotEmpty(receiverName) ?  receiverName + "." : "";
            return getInfo(file, "gotest", receiverText + ((GoMethodDeclaration)parent).getName());
          }
        }
      }
      else if (parent instanceof GoSpecType && GoTestifySupport.isTestifySuite((GoSpecType)parent)) {
        GoTypeSpec typeSpec = GoPsiImplUtil.getTypeSpecSafe((GoSpecType)parent);
        // A testify suite type only gets a marker when test functions use its type spec, and its
        // state is stored under the "gosuite" protocol.
        if (typeSpec != null && GoTestifySupport.hasTestFunctionUsages(typeSpec)) {
          return getInfo(file, "gosuite", typeSpec.getName());
        }
      } else if (parent instanceof GoReferenceExpression) {
        GoCallExpr callExpr = ObjectUtils.tryCast(parent.getParent(), GoCallExpr.class);
        GoFunctionOrMethodDeclaration function =
          PsiTreeUtil.getParentOfType(parent, GoFunctionOrMethodDeclaration.class);
        // Subtest calls are recognised only inside plain functions or runnable testify methods;
        // GoRunUtil maps each subtest call expression in that function to its full name.
        if (function instanceof GoFunctionDeclaration
            || GoTestifySupport.isRunnableTestifyMethod(ObjectUtils.tryCast(function, GoMethodDeclaration.class))) {
          Map<GoCallExpr, String> tests = GoRunUtil.getSubTests(function);
          String subTestName = tests.get(callExpr);
          if (subTestName != null) {
            return getInfo(file, "gotest", subTestName);
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static String getSubtestName(@Nullable GoValue e) {
    GoFunctionOrMethodDeclaration func = PsiTreeUtil.getParentOfType(e, GoFunctionOrMethodDeclaration.class);
    if (func == null) {
      return null;
    }
    // Inside a method, table-test entries count only for runnable testify methods; any plain
    // function is accepted.
    if (func instanceof GoMethodDeclaration && !GoTestifySupport.isRunnableTestifyMethod((GoMethodDeclaration)func)) {
      return null;
    }
    GoTableTestFunctionInfo info = GoTableTestUtil.getTableTestInfo(func);
    return info.getFullTestNameByTestDataElement(e);
  }

  private static boolean isGocheckMethod(@NotNull GoFunctionOrMethodDeclaration method) {
    return GocheckFramework.INSTANCE.isAvailableOnFile(method.getContainingFile()) &&
           GocheckFramework.INSTANCE.isAvailableOnFunction(method);
  }

  private static boolean hasOutputComments(@NotNull GoFunctionOrMethodDeclaration fun) {
    return fun instanceof GoFunctionDeclaration && ((GoFunctionDeclaration)fun).getExampleOutput() != null;
  }

  @NotNull
  private static Info getInfo(@NotNull PsiFile file, @NotNull String protocol, @Nullable String name) {
    // The record may be null when the name is empty or nothing has been stored, and it is passed
    // on as is.
    return new Info(getTestStateIcon(getTestState(file, protocol, name), false), TOOLTIP_PROVIDER, ExecutorAction.getActions(0));
  }

  @Nullable
  private static TestStateStorage.Record getTestState(@NotNull PsiFile file, @NotNull String protocol, @Nullable String name) {
    // A null or empty name skips every storage lookup.
    if (StringUtil.isEmpty(name)) {
      return null;
    }
    TestStateStorage stateStorage = TestStateStorage.getInstance(file.getProject());
    String importPath = file instanceof GoFile ? ((GoFile)file).getImportPath(false) : null;
    if (StringUtil.isNotEmpty(importPath)) {
      TestStateStorage.Record state = stateStorage.getState(protocol + "://" + importPath + "#" + name);
      if (state != null) {
        return state;
      }
    }
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) {
      // This is the fallback when the import path is empty or has no record, keyed by the file's
      // path instead.
      TestStateStorage.Record state = stateStorage.getState(protocol + "://" + virtualFile.getPath() + "#" + name);
      if (state != null) {
        return state;
      }
    }
    return stateStorage.getState(protocol + "://#" + name);
  }
}
