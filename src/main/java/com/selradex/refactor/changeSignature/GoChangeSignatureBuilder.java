/*
 * Collects the settings for a change-signature refactoring of one Go function or method and passes
 * them either to an interactive dialog or straight to the processor. A builder is created from the
 * declaration, which seeds the new name, the parameter and result lists and the type-reuse flag
 * from the existing signature. The fluent setters then overwrite those fields before show or run
 * is called. Both show and run build a new GoMethodDescriptor from the current fields, so a
 * setting changed after a call only affects later calls. The static helpers turn a signature's
 * parameter and result lists into GoParameterInfo lists.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.List;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoChangeSignatureBuilder {

  private final Project myProject;
  private final GoNamedSignatureOwner myMethod;
  private final GoSignature mySignature;
  private String myNewMethodName;
  private List<GoParameterInfo> myParameters;
  private List<GoParameterInfo> myResultParameters;
  private GoCompositeElement myLocationToSkip;
  private int myActiveTabIndex;
  private boolean myRefactorImplementations;
  private boolean myReuseTypes;

  @Contract(pure = true)
  private GoChangeSignatureBuilder(@NotNull GoNamedSignatureOwner method) {
    myProject = method.getProject();
    myMethod = method;
    // requireNonNull throws NullPointerException when the declaration has no signature, so callers
    // must pass a declaration that has one.
    mySignature = Objects.requireNonNull(method.getSignature());

    // An unnamed declaration starts with an empty name rather than null.
    myNewMethodName = StringUtil.notNullize(method.getName());
    myParameters = getParameters(mySignature);
    myResultParameters = getResultParameters(mySignature);
    myReuseTypes = reusesTypes(mySignature);
  }

  public static boolean reusesTypes(@NotNull GoSignature signature) {
    // True when either the parameters or the named results group several names under one type:
    // func f(a, b int) gives true, func f(a int, b int) gives false. A missing result passes null
    // on, which reuseTypes treats as no grouping.
    return reuseTypes(signature.getParameters()) || reuseTypes(ObjectUtils.doIfNotNull(signature.getResult(), GoResult::getParameters));
  }

  private static boolean reuseTypes(@Nullable GoParameters parameters) {
    // Checks each declaration's name count; a declaration with no names has size 0 and never
    // counts.
    return parameters != null &&
           StreamEx.of(parameters.getParameterDeclarationList())
             .map(GoParameterDeclaration::getParamDefinitionList)
             .map(List::size)
             .anyMatch(s -> s > 1);
  }

  @Contract(value = "_ -> new", pure = true)
  @NotNull
  public static GoChangeSignatureBuilder create(@NotNull GoNamedSignatureOwner method) {
    return new GoChangeSignatureBuilder(method);
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withNewMethodName(@NotNull String newMethodName) {
    myNewMethodName = newMethodName;
    return this;
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withParameters(GoParameterInfo... parameters) {
    return withParameters(new SmartList<>(parameters));
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withParameters(@NotNull List<GoParameterInfo> parameters) {
    // The list is kept by reference, so later changes the caller makes to it show up in
    // descriptors built afterwards.
    myParameters = parameters;
    return this;
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withResultParameters(GoParameterInfo... resultParameters) {
    return withResultParameters(new SmartList<>(resultParameters));
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withResultParameters(@NotNull List<GoParameterInfo> resultParameters) {
    myResultParameters = resultParameters;
    return this;
  }

  @SuppressWarnings("UnusedReturnValue")
  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withLocationToSkip(@Nullable GoCompositeElement locationToSkip) {
    myLocationToSkip = locationToSkip;
    return this;
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder withActiveTab(int index) {
    // Only the dialog uses this index; run ignores it.
    myActiveTabIndex = index;
    return this;
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder refactorImplementations(boolean refactorImplementations) {
    myRefactorImplementations = refactorImplementations;
    return this;
  }

  @NotNull
  @Contract(value = "_ -> this")
  public GoChangeSignatureBuilder reuseTypes(boolean reuseTypes) {
    // Overrides the value detected from the signature in the constructor.
    myReuseTypes = reuseTypes;
    return this;
  }

  @VisibleForTesting
  @NotNull
  @Contract(value = "_ -> new")
  GoChangeSignatureDialog dialog(@Nullable Disposable parent) {
    GoChangeSignatureDialog dialog = new GoChangeSignatureDialog(createMethodDescriptor());
    if (parent != null) {
      // Ties the dialog's lifetime to the parent so it is disposed with it; show passes null, so
      // there it is left to the dialog itself.
      Disposer.register(parent, dialog.getDisposable());
    }
    dialog.setNewMethodName(myNewMethodName);
    dialog.setActiveTab(myActiveTabIndex);
    return dialog;
  }

  public void show() {
    dialog(null).show();
  }

  public void run() {
    // run skips the dialog and feeds the current lists straight to the processor as arrays.
    GoParameterInfo[] parameters = myParameters.toArray(GoParameterInfo.EMPTY_ARRAY);
    GoParameterInfo[] resultParameters = myResultParameters.toArray(GoParameterInfo.EMPTY_ARRAY);

    GoMethodDescriptor descriptor = createMethodDescriptor();
    new GoChangeSignatureDialog.GoChangeSignatureProcessor(myProject, descriptor, myNewMethodName, parameters, resultParameters).run();
  }

  private GoMethodDescriptor createMethodDescriptor() {
    // The constructor receives whether the original signature groups names, while setReuseTypes
    // then applies the builder's flag, which equals that same value unless reuseTypes was called.
    GoMethodDescriptor methodDescriptor = new GoMethodDescriptor(myMethod, mySignature, myParameters, myResultParameters, myLocationToSkip,
                                                                 myRefactorImplementations, reusesTypes(mySignature));
    methodDescriptor.setReuseTypes(myReuseTypes);
    return methodDescriptor;
  }

  @NotNull
  public static List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return getInfos(signature.getParameters());
  }

  @NotNull
  public static List<GoParameterInfo> getResultParameters(@NotNull GoSignature signature) {
    // Three result forms: a parenthesized list goes through getInfos, a single bare type becomes
    // one info at index 0, and no result gives an empty list. For func f() error the result is one
    // info for error; for func f() (n int, err error) it is two.
    GoResult result = signature.getResult();
    if (result != null) {
      GoParameters parameters = result.getParameters();
      if (parameters != null) {
        return getInfos(parameters);
      }

      GoType type = result.getType();
      if (type != null) {
        // The false flag and index 0 mark the lone result type; its meaning is set by the
        // GoParameterInfo constructor.
        return new SmartList<>(new GoParameterInfo(0, type, false));
      }
    }
    return new SmartList<>();
  }

  @NotNull
  private static List<GoParameterInfo> getInfos(@NotNull GoParameters parameters) {
    // Unnamed declarations such as those in func(int, string) give one info per declaration, while
    // named groups expand to one info per name, so (a, b int) yields two.
    List<GoParameterInfo> infos = new SmartList<>();
    for (GoParameterDeclaration p : parameters.getParameterDeclarationList()) {
      List<GoParamDefinition> definitions = p.getParamDefinitionList();
      if (definitions.isEmpty()) {
        infos.add(new GoParameterInfo(p));
      }
      else {
        for (GoParamDefinition definition : definitions) {
          infos.add(new GoParameterInfo(definition));
        }
      }
    }
    return infos;
  }
}
