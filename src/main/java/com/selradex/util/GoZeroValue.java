package com.selradex.util;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The zero value of a Go type, as it is written: 0, "", false, nil, or an empty composite literal
 * of the type itself.
 */
public enum GoZeroValue {
  ZERO("0"),
  EMPTY_STRING("\"\""),
  FALSE("false"),
  NIL("nil"),
  /** {@code T{}}: structs and arrays. */
  EMPTY_LITERAL(null),
  /** A type whose zero value has no literal (a type parameter, an unresolved type). */
  UNKNOWN(null);

  @Nullable private final String myText;

  GoZeroValue(@Nullable String text) {
    myText = text;
  }

  /**
   * The literal text; null for {@link #EMPTY_LITERAL} (it needs the type) and {@link #UNKNOWN}.
   */
  @Nullable
  public String getText() {
    return myText;
  }

  @NotNull
  public static GoZeroValue of(@Nullable GoType type) {
    if (type == null) return UNKNOWN;
    GoType underlying = type.getContextlessUnderlyingType();
    if (underlying == null) return UNKNOWN;
    if (GoTypeUtil.isString(underlying, null)) return EMPTY_STRING;
    if (GoTypeUtil.isBoolean(underlying, null)) return FALSE;
    if (GoTypeUtil.isNumericType(underlying, null)) return ZERO;
    if (underlying instanceof GoPointerType || underlying instanceof GoMapType || underlying instanceof GoChannelType ||
        underlying instanceof GoFunctionType || underlying instanceof GoInterfaceType || GoTypeUtil.isUnsafePointerType(underlying, null)) {
      return NIL;
    }
    if (underlying instanceof GoArrayOrSliceType) return GoTypeUtil.isArray(underlying, null) ? EMPTY_LITERAL : NIL;
    if (underlying instanceof GoStructType) return EMPTY_LITERAL;
    return UNKNOWN;
  }

  /**
   * The text of the type's zero value ({@code T{}} for structs and arrays), or the default text
   * when it has none.
   */
  @NotNull
  public static String getText(@Nullable GoType type, @NotNull String defaultText) {
    GoZeroValue value = of(type);
    if (value == EMPTY_LITERAL) return type.getText() + "{}";
    return value.myText != null ? value.myText : defaultText;
  }

  /**
   * Whether the expression is the zero value of the type: 0, "", false, nil, or an empty composite
   * literal.
   */
  public static boolean isZeroValue(@Nullable GoExpression expression, @Nullable GoType type) {
    if (expression == null) return false;
    GoExpression unwrapped = expression.unwrapParentheses();
    GoExpression e = unwrapped != null ? unwrapped : expression;
    switch (of(type)) {
      case ZERO: {
        Value<?> value = e.getValue();
        Complex complex = value != null ? value.getComplex() : null;
        return complex != null && complex.isZero();
      }
      case EMPTY_STRING: {
        Value<?> value = e.getValue();
        return value != null && "".equals(value.getString());
      }
      case FALSE: {
        Value<?> value = e.getValue();
        return value != null && Boolean.FALSE.equals(value.getBool());
      }
      case NIL:
        return e.textMatches("nil");
      case EMPTY_LITERAL: {
        if (!(e instanceof GoCompositeLit)) return false;
        GoLiteralValue literalValue = ((GoCompositeLit)e).getLiteralValue();
        return literalValue != null && literalValue.getElementList().isEmpty();
      }
      default:
        return false;
    }
  }
}
