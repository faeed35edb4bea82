/*
 * Recognizes calls to printf-style and scanf-style Go functions, from the standard library and
 * several third-party logging and error packages, and provides helpers for checking their format
 * strings. Each table maps a callable descriptor to the zero-based position of the format-string
 * argument. The tables are merged into one map and one descriptor set, which
 * findFormattingFunction uses to match a call. FmtFunctionInfo then splits that call's arguments
 * into the format string and the operands after it. parse and filterPlaceholders extract
 * placeholders, operandsIndices gives each one zero-based operand positions, and
 * FmtStringProblemsHolder reports problems on the format-string expression.
 */
package com.selradex.inspections.fmtstring;

import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.OperandBased;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.Value;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.doIfCast;
import static com.intellij.util.ObjectUtils.tryCast;

public final class GoFmtStringUtil {

  @NotNull
  private static final GoFunctionDescriptor FMT_ERRORF = GoFunctionDescriptor.of("fmt.Errorf");
  /**
   * Each value is the index of the format-string argument, so Fprintf maps to 1 because the writer
   * comes first and the format second.
   */
  private static final Map<GoCallableDescriptor, Integer> STD = ContainerUtil.newHashMap(
    Pair.pair(FMT_ERRORF, 0),
    Pair.pair(GoFunctionDescriptor.of("fmt.Fprintf"), 1),
    Pair.pair(GoFunctionDescriptor.of("fmt.Printf"), 0),
    Pair.pair(GoFunctionDescriptor.of("fmt.Sprintf"), 0),
    Pair.pair(GoFunctionDescriptor.of("log.Fatalf"), 0),
    Pair.pair(GoFunctionDescriptor.of("log.Panicf"), 0),
    Pair.pair(GoFunctionDescriptor.of("log.Printf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*testing.common).Errorf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*testing.common).Fatalf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*testing.common).Logf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*testing.common).Skipf"), 0)
  );

  /**
   * Kept as its own table so isScanFunction can test membership; Fscanf and Sscanf take a reader
   * or input string before the format, hence index 1.
   */
  private static final Map<GoFunctionDescriptor, Integer> SCANF = ContainerUtil.newHashMap(
    Pair.pair(GoFunctionDescriptor.of("fmt.Fscanf"), 1),
    Pair.pair(GoFunctionDescriptor.of("fmt.Scanf"), 0),
    Pair.pair(GoFunctionDescriptor.of("fmt.Sscanf"), 1)
  );

  /**
   * WithMessagef and Wrapf take the error being wrapped first, so their format string sits at
   * index 1.
   */
  private static final Map<GoFunctionDescriptor, Integer> PKG_ERRORS = ContainerUtil.newHashMap(
    Pair.pair(GoFunctionDescriptor.of("github.com/pkg/errors.Errorf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/pkg/errors.WithMessagef"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/pkg/errors.Wrapf"), 1)
  );

  /**
   * Logf on Logger and Entry takes a level before the format, so only those two entries use index
   * 1; every other entry here has the format first.
   */
  private static final Map<GoCallableDescriptor, Integer> LOGRUS = ContainerUtil.newHashMap(
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Debugf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Errorf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Fatalf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Infof"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Panicf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Printf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Tracef"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Warnf"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/sirupsen/logrus.Warningf"), 0),

    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Debugf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Errorf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Fatalf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Infof"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Logf"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Panicf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Printf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Tracef"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Warnf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Logger).Warningf"), 0),

    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Debugf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Errorf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Fatalf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Infof"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Logf"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Panicf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Printf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Tracef"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Warnf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/sirupsen/logrus.Entry).Warningf"), 0)
  );

  private static final Map<GoCallableDescriptor, Integer> ZAP = ContainerUtil.newHashMap(
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Debugf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).DPanicf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Errorf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Fatalf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Infof"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Panicf"), 0),
    Pair.pair(GoMethodDescriptor.of("(*go.uber.org/zap.SugaredLogger).Warnf"), 0)
  );

  /**
   * Union of all tables, filled by the static block below; if two tables ever shared a key, the
   * later putAll would win.
   */
  private static final Map<GoCallableDescriptor, Integer> DESCRIPTORS_MAP = new HashMap<>();

  static {
    DESCRIPTORS_MAP.putAll(STD);
    DESCRIPTORS_MAP.putAll(SCANF);
    DESCRIPTORS_MAP.putAll(PKG_ERRORS);
    DESCRIPTORS_MAP.putAll(LOGRUS);
    DESCRIPTORS_MAP.putAll(ZAP);
  }

  /**
   * Declared after the static block so the map is already populated when the set is built; moving
   * it above that block would build the set before any entries are added.
   */
  private static final GoCallableDescriptorSet DESCRIPTORS = new GoCallableDescriptorSet(DESCRIPTORS_MAP.keySet());

  @Nullable
  public static FmtFunctionInfo findFormattingFunction(@Nullable PsiElement context) {
    GoCallExpr call = PsiTreeUtil.getParentOfType(context, GoCallExpr.class, false);
    GoCallableDescriptor descriptor = call != null ? DESCRIPTORS.find(call, false) : null;
    if (descriptor == null) {
      return null;
    }

    // standard library and scanf functions only count when the call resolves into SDK sources
    if (STD.containsKey(descriptor) || SCANF.containsKey(descriptor)) {
      // Library and logger descriptors skip this check. Objects.requireNonNull turns an unresolved
      // call into a NullPointerException rather than a null return.
      if (!GoSdkUtil.isInSdk(Objects.requireNonNull(GoInspectionUtil.resolveCall(call)).getContainingFile())) {
        return null;
      }
    }
    return new FmtFunctionInfo(call, descriptor);
  }

  @Nullable
  public static FmtFunctionInfo findFormattingFunction(@NotNull GoCallExpr call, @NotNull GoCallableDescriptor descriptor) {
    return DESCRIPTORS_MAP.containsKey(descriptor) ? new FmtFunctionInfo(call, descriptor) : null;
  }

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull GoStringLiteral fmtStringLiteral) {
    String fmtString = getStringValue(fmtStringLiteral);
    return fmtString != null ? GoFmtStringParser.parse(fmtString) : Collections.emptyList();
  }

  @Nullable
  public static String getStringValue(@NotNull GoExpression expr) {
    if (!GoTypeUtil.isString(expr.getGoType(null), expr)) {
      return null;
    }
    Value value = expr.getValue();
    return value != null ? value.getString() : null;
  }

  @NotNull
  public static List<GoFmtStringPlaceholder> filterPlaceholders(@NotNull List<GoFmtStringToken> tokens) {
    return tokens.stream()
      .map(t -> tryCast(t, GoFmtStringPlaceholder.class))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  /**
   * Detects Go's explicit argument indexes, for example %[2]d or a width of *[1], in any of the
   * three positions; an empty list gives false.
   */
  public static boolean hasExplicitIndices(@NotNull List<GoFmtStringPlaceholder> placeholders) {
    for (GoFmtStringPlaceholder p : placeholders) {
      Integer index = doIfCast(p.getWidth(), GoFmtStringPlaceholder.OperandBased.class, GoFmtStringPlaceholder.OperandBased::getIndex);
      if (index != null) {
        return true;
      }

      index = doIfCast(p.getPrecision(), GoFmtStringPlaceholder.OperandBased.class, GoFmtStringPlaceholder.OperandBased::getIndex);
      if (index != null) {
        return true;
      }

      if (p.getVerbIndex() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Go's explicit indexes are 1-based, so an index of 0 points at no operand; operandsIndices
   * would turn it into -1.
   */
  public static boolean hasZeroIndices(@NotNull GoFmtStringPlaceholder p) {
    Integer widthIndex = doIfCast(p.getWidth(), OperandBased.class, OperandBased::getIndex);
    if (widthIndex != null && widthIndex == 0) {
      return true;
    }
    Integer precisionIndex = doIfCast(p.getPrecision(), OperandBased.class, OperandBased::getIndex);
    if (precisionIndex != null && precisionIndex == 0) {
      return true;
    }
    Integer verbIndex = p.getVerbIndex();
    return verbIndex != null && verbIndex == 0;
  }

  /**
   * Mirrors Go's rule that operands are consumed left to right and an explicit index resets the
   * cursor. For "%*d %[1]s" the first placeholder gets width 0 and verb 1, leaving the cursor at
   * 2. The second placeholder has explicit index 1, so its verb becomes 0. The result is [(0,
   * null, 1), (null, null, 0)].
   */
  public static List<Indices> operandsIndices(@NotNull List<GoFmtStringPlaceholder> placeholders) {
    List<Indices> operandsIndices = new SmartList<>();
    int currentIndex = 0;
    for (GoFmtStringPlaceholder placeholder : placeholders) {
      Integer widthIndex = null;
      GoFmtStringPlaceholder.Parameter width = placeholder.getWidth();
      if (width instanceof OperandBased) {
        Integer index = ((OperandBased)width).getIndex();
        // An explicit index converts from 1-based to 0-based; either way the next implicit operand
        // comes right after the one just used.
        widthIndex = index == null ? currentIndex : index - 1;
        currentIndex = widthIndex + 1;
      }

      Integer precisionIndex = null;
      GoFmtStringPlaceholder.Parameter precision = placeholder.getPrecision();
      // Precision is handled after width because in "%*.*f" the width star consumes its operand
      // before the precision star.
      if (precision instanceof OperandBased) {
        Integer index = ((OperandBased)precision).getIndex();
        precisionIndex =  index == null ? currentIndex : index - 1;
        currentIndex = precisionIndex + 1;
      }

      // The verb always consumes an operand, so unlike width and precision its index is never
      // null.
      Integer index = placeholder.getVerbIndex();
      int verbIndex = index == null ? currentIndex : index - 1;
      currentIndex = verbIndex + 1;
      operandsIndices.add(new Indices(widthIndex, precisionIndex, verbIndex));
    }
    return operandsIndices;
  }

  /**
   * Seeded with 0, so an empty list also returns 0. Missing width or precision contribute -1,
   * which never beats the seed. For the operandsIndices example the result is 1.
   */
  public static int maxIndex(@NotNull List<Indices> indices) {
    int max = 0;
    for (Indices index : indices) {
      max = Math.max(max, ObjectUtils.notNull(index.getWidthIndex(), -1));
      max = Math.max(max, ObjectUtils.notNull(index.getPrecisionIndex(), -1));
      max = Math.max(max, index.getVerbIndex());
    }
      return max;
  }

  /**
   * Pairs the format-string expression with the arguments that follow it, holding the list exactly
   * as passed in.
   */
  public static class FmtCallArguments {
    @NotNull
    private final GoExpression myFmtString;

    @NotNull
    private final List<GoExpression> myRestArguments;

    public FmtCallArguments(@NotNull GoExpression fmtString, @NotNull List<GoExpression> arguments) {
      myFmtString = fmtString;
      myRestArguments = arguments;
    }

    @NotNull
    public GoExpression getFmtString() {
      return myFmtString;
    }

    @NotNull
    public List<GoExpression> getRestArguments() {
      return myRestArguments;
    }
  }

  /**
   * Zero-based operand positions for one placeholder. Width and precision are null when they are
   * not taken from an operand. The private constructor means only operandsIndices creates
   * instances.
   */
  public static final class Indices {
    @Nullable
    private final Integer myWidthIndex;

    @Nullable
    private final Integer myPrecisionIndex;

    private final int myVerbIndex;

    private Indices(@Nullable Integer widthIndex, @Nullable Integer precisionIndex, int index) {
      myWidthIndex = widthIndex;
      myPrecisionIndex = precisionIndex;
      myVerbIndex = index;
    }

    @Nullable
    public Integer getWidthIndex() {
      return myWidthIndex;
    }

    @Nullable
    public Integer getPrecisionIndex() {
      return myPrecisionIndex;
    }

    public int getVerbIndex() {
      return myVerbIndex;
    }
  }

  /**
   * Ties a matched call to its descriptor; the descriptor selects the format-string position and
   * the scan or Errorf checks.
   */
  public static class FmtFunctionInfo {
    @NotNull
    private final GoCallExpr myCallExpression;

    @NotNull
    private final GoCallableDescriptor myDescriptor;

    public FmtFunctionInfo(@NotNull GoCallExpr call, @NotNull GoCallableDescriptor descriptor) {
      myCallExpression = call;
      myDescriptor = descriptor;
    }

    @NotNull
    public GoCallExpr getCallExpression() {
      return myCallExpression;
    }

    public boolean isScanFunction() {
      // True only for the three scanf entries, which take pointers rather than values as operands.
      return SCANF.containsKey(myDescriptor);
    }

    public boolean isFmtErrorfFunction() {
      // Matches only fmt.Errorf, not the Errorf functions or methods from the other tables.
      return FMT_ERRORF.equals(myDescriptor);
    }

    @Nullable
    public FmtCallArguments getFmtStringAndRestArguments() {
      // The constructor is public, so a descriptor outside the map is possible; -1 marks that
      // case.
      int fmtStringArgIndex = DESCRIPTORS_MAP.getOrDefault(myDescriptor, -1);
      if (fmtStringArgIndex < 0) {
        return null;
      }

      List<GoExpression> args = myCallExpression.getArgumentList().getExpressionList();
      // A call with too few arguments, such as Fprintf(w), has no format string to check.
      if (fmtStringArgIndex >= args.size()) {
        return null;
      }

      // For Wrapf(err, "x %d", n) the format is "x %d" and the rest is [n]; ContainerUtil.subList
      // returns an empty list when nothing follows.
      return new FmtCallArguments(args.get(fmtStringArgIndex), ContainerUtil.subList(args, fmtStringArgIndex + 1));
    }
  }

  /**
   * Reports problems against the format-string expression and, when possible, narrows the
   * highlight to the offending token.
   */
  public static class FmtStringProblemsHolder {
    private final GoProblemsHolder myHolder;
    private final GoExpression myFmtStringExpr;
    @Nullable
    private GoDecodedStringLiteralRangeConverter myTokenRangeConverter;

    public FmtStringProblemsHolder(@NotNull GoProblemsHolder holder, @NotNull GoExpression expr) {
      myHolder = holder;
      myFmtStringExpr = expr;
      // Only literals get a converter, because token offsets refer to the decoded string; for
      // constants or concatenations, reports fall back to the whole expression.
      GoStringLiteral literal = tryCast(expr, GoStringLiteral.class);
      if (literal != null) {
        myTokenRangeConverter = new GoDecodedStringLiteralRangeConverter(literal);
      }
    }

    @NotNull
    public GoExpression getFmtStringExpr() {
      return myFmtStringExpr;
    }

    public void registerWarning(@NotNull GoInspectionMessage message) {
      myHolder.registerProblem(myFmtStringExpr, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }

    public void registerWarning(@NotNull GoInspectionMessage message, @NotNull GoFmtStringToken token) {
      reportToken(message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, token);
    }

    public void reportToken(@NotNull GoInspectionMessage message,
                            @NotNull ProblemHighlightType highlightType,
                            @NotNull GoFmtStringToken token) {
      // computeRange maps decoded-string offsets, taken after escape processing, back to offsets
      // in the literal's source text, and may return null.
      TextRange range = myTokenRangeConverter != null ? myTokenRangeConverter.computeRange(token.getStart(), token.getEnd()) : null;
      if (range != null && isValidRange(range, myFmtStringExpr.getTextRange())) {
        myHolder.registerProblem(myFmtStringExpr, message, highlightType, range);
      }
      else {
        myHolder.registerProblem(myFmtStringExpr, message, highlightType);
      }
    }

    private static boolean isValidRange(@NotNull TextRange tokenRange, @NotNull TextRange fmtStringRange) {
      // The token range is relative to the expression, so its end is compared with the
      // expression's length. For an expression spanning offsets 100 to 110, an end of 10 passes
      // and 11 falls back to a whole-expression report; only the end offset is checked.
      return tokenRange.getEndOffset() <= fmtStringRange.getEndOffset() - fmtStringRange.getStartOffset();
    }
  }
}
