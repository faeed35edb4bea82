package com.selradex.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A complex constant of Go (complex64/complex128 values, imaginary literals).
 */
public final class Complex implements Comparable<Complex> {
  private final double myRe;
  private final double myIm;

  public Complex(double re, double im) {
    myRe = re;
    myIm = im;
  }

  /**
   * The complex number of the parts, or null when a part is unknown.
   */
  @Nullable
  public static Complex of(@Nullable Double re, @Nullable Double im) {
    return re != null && im != null ? new Complex(re, im) : null;
  }

  public double re() {
    return myRe;
  }

  public double im() {
    return myIm;
  }

  @NotNull
  public Complex add(@NotNull Complex c) {
    return new Complex(myRe + c.myRe, myIm + c.myIm);
  }

  @NotNull
  public Complex multiply(@NotNull Complex c) {
    return new Complex(myRe * c.myRe - myIm * c.myIm, myRe * c.myIm + myIm * c.myRe);
  }

  /**
   * The quotient, or null for a division by zero.
   */
  @Nullable
  public Complex divide(@NotNull Complex c) {
    double d = c.myRe * c.myRe + c.myIm * c.myIm;
    if (d == 0) return null;
    return new Complex((myRe * c.myRe + myIm * c.myIm) / d, (myIm * c.myRe - myRe * c.myIm) / d);
  }

  public boolean isZero() {
    return myRe == 0 && myIm == 0;
  }

  /**
   * Complex numbers have no order; this orders by real, then imaginary part, so that equal numbers
   * compare as 0.
   */
  @Override
  public int compareTo(@NotNull Complex o) {
    int re = Double.compare(myRe, o.myRe);
    return re != 0 ? re : Double.compare(myIm, o.myIm);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Complex && compareTo((Complex)o) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(myRe) * 31 + Double.hashCode(myIm);
  }

  /**
   * As Go prints complex numbers: (1+2i).
   */
  @Override
  public String toString() {
    String im = (myIm >= 0 || Double.isNaN(myIm) ? "+" : "") + format(myIm);
    return "(" + format(myRe) + im + "i)";
  }

  private static String format(double d) {
    return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e21 ? String.valueOf((long)d) : String.valueOf(d);
  }
}
