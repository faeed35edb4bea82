package com.selradex.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Objects;

/**
 * The value of a Go constant expression: an integer (Long or Integer), a float (Double), a
 * {@link Complex}, a String, a Boolean or raw bytes ({@link ByteArray}). Operations follow Go:
 * mixing kinds widens integer to float to complex; an operation that does not apply yields null.
 */
public final class Value<T extends Comparable<?>> {
  @NotNull private final T myValue;

  private Value(@NotNull T value) {
    myValue = value;
  }

  @Contract("null -> null; !null -> !null")
  public static <T extends Comparable<?>> Value<T> of(@Nullable T value) {
    return value != null ? new Value<>(value) : null;
  }

  @NotNull
  public T getValue() {
    return myValue;
  }

  /*
   * Reading
   */

  /**
   * The integer the value stands for: an integer, or a float or complex constant with a whole real
   * part (and no imaginary part), as Go lets such constants be used as integers.
   */
  @Nullable
  public Long getInteger() {
    if (myValue instanceof Long || myValue instanceof Integer || myValue instanceof Short || myValue instanceof Byte) {
      return ((Number)myValue).longValue();
    }
    Double d = myValue instanceof Double || myValue instanceof Float ? (Double)((Number)myValue).doubleValue()
               : myValue instanceof Complex && ((Complex)myValue).im() == 0 ? (Double)((Complex)myValue).re() : null;
    if (d != null && !d.isInfinite() && d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
      return d.longValue();
    }
    return null;
  }

  @Nullable
  public Number getNumber() {
    return myValue instanceof Number ? (Number)myValue : null;
  }

  @Nullable
  public Double getDouble() {
    if (myValue instanceof Number) return ((Number)myValue).doubleValue();
    if (myValue instanceof Complex && ((Complex)myValue).im() == 0) return ((Complex)myValue).re();
    return null;
  }

  @Nullable
  public static Double getDouble(@Nullable Value<?> value) {
    return value != null ? value.getDouble() : null;
  }

  @Nullable
  public Complex getComplex() {
    if (myValue instanceof Complex) return (Complex)myValue;
    if (myValue instanceof Number) return new Complex(((Number)myValue).doubleValue(), 0);
    return null;
  }

  @Nullable
  public String getString() {
    return myValue instanceof String ? (String)myValue : null;
  }

  public byte @Nullable [] getBytes() {
    return myValue instanceof ByteArray ? ((ByteArray)myValue).getBytes() : null;
  }

  @Nullable
  public Boolean getBool() {
    return myValue instanceof Boolean ? (Boolean)myValue : null;
  }

  /*
   * Arithmetic
   */

  @Nullable
  public Value<?> add(@NotNull Value<?> r) {
    if (myValue instanceof String && r.myValue instanceof String) return of((String)myValue + r.myValue);
    return numeric(r, Math::addExact, Double::sum, Complex::add);
  }

  @Nullable
  public Value<?> multiply(@NotNull Value<?> r) {
    return numeric(r, Math::multiplyExact, (a, b) -> a * b, Complex::multiply);
  }

  /**
   * The quotient; integer division when {@code integerDivision} (and both operands are integers),
   * else the exact (float or complex) one. Division by zero yields null.
   */
  @Nullable
  public Value<?> quotient(@NotNull Value<?> r, boolean integerDivision) {
    Kind kind = Kind.of(this, r);
    if (kind == null) return null;
    if (kind == Kind.INTEGER && integerDivision) {
      long divisor = r.getInteger();
      if (divisor == 0) return null;
      long dividend = getInteger();
      if (dividend == Long.MIN_VALUE && divisor == -1) return null;
      return of(dividend / divisor);
    }
    if (kind == Kind.COMPLEX) return of(getComplex().divide(r.getComplex()));
    double divisor = r.getDouble();
    if (divisor == 0) return null;
    return of(getDouble() / divisor);
  }

  /**
   * The remainder of integer division; null for non-integers and a zero divisor.
   */
  @Nullable
  public Value<?> remainder(@NotNull Value<?> r) {
    Long l = integerOnly(this);
    Long d = integerOnly(r);
    if (l == null || d == null || d == 0) return null;
    return of(l % d);
  }

  /*
   * Bits
   */

  @Nullable
  public Value<?> and(@NotNull Value<?> r) {
    Long a = integerOnly(this);
    Long b = integerOnly(r);
    return a != null && b != null ? of(a & b) : null;
  }

  @Nullable
  public Value<?> or(@NotNull Value<?> r) {
    Long a = integerOnly(this);
    Long b = integerOnly(r);
    return a != null && b != null ? of(a | b) : null;
  }

  @Nullable
  public Value<?> xor(@NotNull Value<?> r) {
    Long a = integerOnly(this);
    Long b = integerOnly(r);
    return a != null && b != null ? of(a ^ b) : null;
  }

  /**
   * Go's {@code &^} (bit clear).
   */
  @Nullable
  public Value<?> notAnd(@NotNull Value<?> r) {
    Long a = integerOnly(this);
    Long b = integerOnly(r);
    return a != null && b != null ? of(a & ~b) : null;
  }

  /**
   * {@code <<} or {@code >>} by a non-negative count; a left shift that does not fit yields null.
   */
  @Nullable
  public Value<?> shift(@NotNull Value<?> r, boolean right) {
    Long a = getInteger();
    Long count = r.getInteger();
    if (a == null || count == null || count < 0) return null;
    if (right) return of(count >= 64 ? (a < 0 ? -1L : 0L) : a >> count);
    if (a == 0) return of(0L);
    if (count >= 63) return null;
    long shifted = a << count;
    return (shifted >> count) == a ? of(shifted) : null;
  }

  @Nullable
  public Value<?> not() {
    return myValue instanceof Boolean ? of(!(Boolean)myValue) : null;
  }

  /*
   * Comparison
   */

  public boolean isComparableTo(@NotNull Value<?> r) {
    if (Kind.of(this, r) != null) return true;
    return myValue.getClass() == r.myValue.getClass();
  }

  /**
   * Compares values of comparable kinds (see {@link #isComparableTo}); complex numbers compare as
   * 0 only when equal.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public int compareTo(@NotNull Value<?> r) {
    Kind kind = Kind.of(this, r);
    if (kind == Kind.INTEGER) return Long.compare(getInteger(), r.getInteger());
    if (kind == Kind.FLOAT) return Double.compare(getDouble(), r.getDouble());
    if (kind == Kind.COMPLEX) return getComplex().compareTo(r.getComplex());
    return ((Comparable)myValue).compareTo(r.myValue);
  }

  /*
   * Helpers
   */

  private enum Kind {
    INTEGER, FLOAT, COMPLEX;

    @Nullable
    static Kind of(@NotNull Value<?> l, @NotNull Value<?> r) {
      Kind left = of(l.myValue);
      Kind right = of(r.myValue);
      if (left == null || right == null) return null;
      return left.ordinal() >= right.ordinal() ? left : right;
    }

    @Nullable
    static Kind of(@NotNull Object value) {
      if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) return INTEGER;
      if (value instanceof Double || value instanceof Float) return FLOAT;
      if (value instanceof Complex) return COMPLEX;
      return null;
    }
  }

  private interface LongOp {
    long apply(long a, long b);
  }

  private interface DoubleOp {
    double apply(double a, double b);
  }

  private interface ComplexOp {
    Complex apply(Complex a, Complex b);
  }

  @Nullable
  private Value<?> numeric(@NotNull Value<?> r, @NotNull LongOp longOp, @NotNull DoubleOp doubleOp, @NotNull ComplexOp complexOp) {
    Kind kind = Kind.of(this, r);
    if (kind == null) return null;
    switch (kind) {
      case INTEGER:
        try {
          return of(longOp.apply(getInteger(), r.getInteger()));
        }
        catch (ArithmeticException e) {
          // beyond 64 bits: go on with floating point, as an untyped constant can be that large
          return of(doubleOp.apply(getDouble(), r.getDouble()));
        }
      case FLOAT:
        return of(doubleOp.apply(getDouble(), r.getDouble()));
      default:
        return of(complexOp.apply(getComplex(), r.getComplex()));
    }
  }

  @Nullable
  private static Long integerOnly(@NotNull Value<?> value) {
    return Kind.of(value.myValue) == Kind.INTEGER ? ((Number)value.myValue).longValue() : null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Value && Objects.equals(myValue, ((Value<?>)o).myValue);
  }

  @Override
  public int hashCode() {
    return myValue.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }

  /**
   * Raw bytes (a []byte value), ordered as Go compares them: unsigned, byte by byte.
   */
  public static final class ByteArray implements Comparable<ByteArray> {
    private final byte @NotNull [] myBytes;

    public ByteArray(byte @NotNull [] bytes) {
      myBytes = bytes.clone();
    }

    public byte @NotNull [] getBytes() {
      return myBytes.clone();
    }

    @Override
    public int compareTo(@NotNull ByteArray o) {
      return Arrays.compareUnsigned(myBytes, o.myBytes);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ByteArray && Arrays.equals(myBytes, ((ByteArray)o).myBytes);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(myBytes);
    }

    @Override
    public String toString() {
      return Arrays.toString(myBytes);
    }
  }
}
