/*
 * Decides whether a change in length between consecutive items counts as big. The rules choose
 * between a fixed ratio test on the two lengths and a test of the current length against the
 * geometric mean of lengths fed in through addLength since the last reset.
 */
package com.selradex.formatter;

import org.jetbrains.annotations.NotNull;

abstract class LengthThreshold {
  abstract void reset();

  abstract void addLength(int length);

  abstract boolean isBigLengthChange(int prevLen, int curLen);

  @NotNull
  static LengthThreshold create(@NotNull GoFormattingRules rules) {
    return rules.useGeoMeanLengthThreshold()
           ? new GeoMeanThreshold()
           : new RatioThreshold();
  }

  private static class RatioThreshold extends LengthThreshold {
    private static final int SMALL = 20;
    private static final double THRESHOLD = 4;

    @Override
    public void reset() {}

    @Override
    public void addLength(int length) {}

    @Override
    public boolean isBigLengthChange(int prevLen, int curLen) {
      // Two lengths of at most 20 never count as a big change.
      if (prevLen <= SMALL && curLen <= SMALL) return false;
      double ratio = (double)prevLen / (double)curLen;
      // A change of four times either way counts: 100 then 20 gives a ratio of 5 and is true,
      // while 30 then 100 gives 0.3 and is false.
      return ratio <= 1 / THRESHOLD || THRESHOLD <= ratio;
    }
  }

  private static class GeoMeanThreshold extends LengthThreshold {
    private static final int SMALL = 40;
    private static final double THRESHOLD = 2.5;

    private double myLnSum;
    private int myCount;

    @Override
    public void reset() {
      myLnSum = 0;
      myCount = 0;
    }

    @Override
    public void addLength(int length) {
      // Natural logs are summed so the geometric mean is exp(sum / count).
      myLnSum += Math.log(length);
      myCount++;
    }

    @Override
    public boolean isBigLengthChange(int prevLen, int curLen) {
      // With no recorded lengths there is no mean, so the answer is false.
      if (myCount == 0 || prevLen <= SMALL && curLen <= SMALL) return false;
      double geoMean = Math.exp(myLnSum / myCount);
      double ratio = curLen / geoMean;
      // Only curLen is compared with the mean: with a mean of 20, 60 gives 3 and is true, while 10
      // gives 0.5, and 1.25 > 1, so it is false.
      return THRESHOLD * ratio <= 1 || THRESHOLD <= ratio;
    }
  }
}
