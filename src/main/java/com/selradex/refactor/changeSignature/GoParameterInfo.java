/*
 * Keeps both the original and the edited state of one Go function parameter for the
 * change-signature refactoring. The old fields are set once in a constructor and record the
 * parameter as it stood in source. The name, type, default value and variadic flag can change
 * later through setName or updateFrom. An old index of -1 marks a parameter added in the dialog,
 * and the change checks report nothing for it. incrementOldIndex yields a copy with the old
 * position shifted by one.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.changeSignature.ParameterInfo;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParameterInfo implements ParameterInfo {
  public static final GoParameterInfo[] EMPTY_ARRAY = new GoParameterInfo[0];
  /**
   * Position in the original parameter list, or -1 for a parameter that did not exist before.
   */
  private final int myOldIndex;
  private final String myOldName;
  private final GoType myOldType;
  private final boolean myOldVariadic;
  private String myName = "";
  private GoType myType;
  private GoExpression myDefaultValue;
  private boolean myVariadic;
  
  GoParameterInfo(@NotNull GoParamDefinition definition) {
    // A definition sits inside a declaration whose parent is the parameter list, hence the two
    // getParent calls.
    myOldIndex = ((GoParameters)definition.getParent().getParent()).getIndexOfDefinition(definition);
    myOldName = myName = StringUtil.notNullize(definition.getName());
    // For a variadic parameter the declared type is unwrapped from its array or slice form, so the
    // variadic flag alone carries the dots.
    myOldType = myType = GoTypeUtil.unwrapVariadicArrayOrSliceType(definition.getGoType(null), definition.isVariadic());
    myOldVariadic = myVariadic = definition.isVariadic();
  }
  
  GoParameterInfo(@NotNull GoParameterDeclaration declaration) {
    GoType type = declaration.getType();
    // An unnamed parameter is located by its type, and its name stays empty.
    myOldIndex = ((GoParameters)declaration.getParent()).getIndexOfType(type);
    myOldName = myName = "";
    myOldType = myType = type;
    myOldVariadic = myVariadic = declaration.isVariadic();
  }
  
  GoParameterInfo(int oldIndex, @NotNull GoType type, boolean variadic) {
    this(oldIndex, "", type, variadic);
  }
  
  public GoParameterInfo(int oldIndex, @NotNull String name, @NotNull GoType type, boolean variadic) {
    myOldIndex = oldIndex;
    myOldName = myName = name;
    myOldType = myType = type;
    myOldVariadic = myVariadic = variadic;
    myDefaultValue = null;
  }

  public GoParameterInfo(@NotNull GoParameterInfo info, @NotNull GoType type, boolean variadic, @Nullable GoExpression defaultValue) {
    myOldIndex = info.myOldIndex;
    myOldName = info.myOldName;
    myOldType = info.myOldType;
    myOldVariadic = info.myOldVariadic;
    myName = info.myName;
    myType = type;
    myDefaultValue = defaultValue;
    myVariadic = variadic;
  }
  
  GoParameterInfo() {
    this.myOldIndex = -1;
    myOldName = "";
    myOldType = null;
    myOldVariadic = false;
  }
  
  private GoParameterInfo(@NotNull GoParameterInfo info) {
    // Shifting by one keeps -1 as it is, so an added parameter still counts as new.
    myOldIndex = info.myOldIndex != -1 ? info.myOldIndex + 1 : -1;
    myOldName = info.myOldName;
    myOldType = info.myOldType;
    myOldVariadic = info.myOldVariadic;
    myName = info.myName;
    myType = info.myType;
    myDefaultValue = info.myDefaultValue;
    myVariadic = info.myVariadic;
  }

  @NotNull
  @Contract("_ -> new")
  static GoParameterInfo incrementOldIndex(@NotNull GoParameterInfo info) {
    return new GoParameterInfo(info);
  }

  public int getOldIndex() {
    return myOldIndex;
  }

  boolean isNameChanged() {
    return myOldIndex != -1 && !myName.equals(myOldName);
  }

  boolean isTypeChanged() {
    // Compares type text and the variadic flag, so turning on only the flag counts too: an int
    // parameter then goes from int to ...int.
    return myOldIndex != -1 && (myVariadic != myOldVariadic || !getText(myOldType).equals(getText(myType)));
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getTypeText() {
    // Puts the dots back in front of the unwrapped type, e.g. ...string for a variadic string
    // parameter.
    return (myVariadic ? "..." : "") + getText(myType);
  }
  
  @NotNull
  private static String getText(@Nullable GoType type) {
    return type != null ? type.getText() : "";
  }

  @Nullable
  public GoType getType() {
    return myType;
  }
  
  @NotNull
  public String getDefaultValue() {
    return myDefaultValue != null ? myDefaultValue.getText() : "";
  }
  
  @Nullable
  GoExpression getDefaultValueExpression() {
    return myDefaultValue;
  }

  public boolean isVariadic() {
    return myVariadic;
  }

  @NotNull
  GoParameterInfo updateFrom(@NotNull GoParameterTableModel.Item item) {
    myType = item.getType();
    myDefaultValue = item.getDefaultValue();
    myVariadic = item.isEllipsisType();
    return this;
  }

  public boolean isUseAnySingleVariable() {
    return false;
  }

  @SuppressWarnings("UnusedParameters")
  public void setUseAnySingleVariable(boolean useAnySingleVariable) {
  }
}
