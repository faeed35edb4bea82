/*
 * Checks Go print, log and formatting calls and reports misuse. The visitor sends each call
 * expression down two independent paths. A formatting call goes to checkPrintf, which parses the
 * constant format string into tokens. It validates placeholder syntax, zero indices and argument
 * counts, then matches each operand against its verb and flags through typeMatches and
 * SDK-version-gated tables. A call matched by DESCRIPTORS goes to checkPrint, which looks for
 * misplaced writers, stray directives, redundant newlines, function values and recursive String
 * calls. Warnings about an operand whose type implements Formatter are dropped, using a
 * per-operand TypeInfo cache.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoChangeToFormattingCallQuickFix;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.fmtstring.GoFmtStringUtil.findFormattingFunction;
import static com.selradex.inspections.fmtstring.GoFmtStringUtil.getStringValue;
import static com.selradex.inspections.fmtstring.GoFmtStringUtil.hasExplicitIndices;
import static com.selradex.inspections.fmtstring.GoFmtStringUtil.hasZeroIndices;
import static com.selradex.inspections.fmtstring.GoFmtStringUtil.maxIndex;
import static com.selradex.inspections.fmtstring.GoFmtStringUtil.operandsIndices;
import static com.selradex.psi.impl.GoTypeUtil.isFunction;
import static com.intellij.openapi.util.text.StringUtil.containsChar;
import static com.intellij.openapi.util.text.StringUtil.join;
import static com.intellij.openapi.util.text.StringUtil.trimEnd;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.getOrElse;
import static com.intellij.util.containers.ContainerUtil.map;
import static com.intellij.util.containers.ContainerUtil.or;
import static java.util.Collections.emptyMap;

public class GoPrintFunctionsInspection extends GoInspectionBase {
  /**
   * Non-formatting print functions and testing methods that take a variadic argument list; the
   * visitor matches calls against this set. Entries whose names end in "ln" also get the
   * trailing-newline check in checkPrint.
   */
  private static final GoCallableDescriptorSet DESCRIPTORS =
    new GoCallableDescriptorSet(
      ContainerUtil.newHashSet(
        GoFunctionDescriptor.of("fmt.Fprint"),
        GoFunctionDescriptor.of("fmt.Fprintln"),
        GoFunctionDescriptor.of("fmt.Print"),
        GoFunctionDescriptor.of("fmt.Println"),
        GoFunctionDescriptor.of("fmt.Sprint"), GoFunctionDescriptor.of("fmt.Sprintln"),
        GoFunctionDescriptor.of("log.Fatal"), GoFunctionDescriptor.of("log.Fatalln"), GoFunctionDescriptor.of("log.Panic"),
        GoFunctionDescriptor.of("log.Panicln"), GoFunctionDescriptor.of("log.Print"), GoFunctionDescriptor.of("log.Println"),
        GoMethodDescriptor.of("(*testing.common).Error"), GoMethodDescriptor.of("(*testing.common).Fatal"),
        GoMethodDescriptor.of("(*testing.common).Log"), GoMethodDescriptor.of("(*testing.common).Skip")));

  @SuppressWarnings("SpellCheckingInspection")
  private static final String FLAGS_RE = "[+\\-#]*";
  /**
   * An optional explicit argument index such as "[2]"; it is reused inside NUM_OPT_RE and again
   * just before the verb.
   */
  private static final String INDEX_OPT_RE = "(\\[[0-9]+])?";
  /**
   * Width or precision: either plain digits or an optional index followed by '*', meaning the
   * value is taken from an argument.
   */
  private static final String NUM_OPT_RE = "([0-9]+|" + INDEX_OPT_RE + "\\*)?";
  private static final String VERB_RE = "[bcdefgopqstvxEFGUXO]";

  /**
   * Percent, flags, optional width, optional dot, optional precision, optional index, then a verb.
   * For example "%-5.2f" matches as flag '-', width 5, precision 2, verb 'f', and "%[1]*d" matches
   * with an argument-supplied width. It is used only by checkPrint to spot directives in
   * non-formatting calls.
   */
  private static final String PRINT_FORMAT_REGEXP = "%" + FLAGS_RE + NUM_OPT_RE + "\\.?" + NUM_OPT_RE + INDEX_OPT_RE + VERB_RE;
  private static final Pattern PRINT_FORMAT_PATTERN = Pattern.compile(PRINT_FORMAT_REGEXP);

  /**
   * Minimum version for verbs and flags with no version gate; isSupportedBySdk still returns false
   * when no SDK is resolved.
   */
  private static final GoSdkVersion ANY_SDK_VERSION = GoSdkVersion.GO_1_1;
  /**
   * Verb to minimum SDK version; a character missing from this map is reported as an unknown verb.
   * 'w' and 'O' are accepted only from their own SDK versions onward.
   */
  private static final Map<Character, GoSdkVersion> VERBS = verbSdkMap(
    Pair.pair("vTtbcdoqxXUeEfFgGsp", ANY_SDK_VERSION),
    Pair.pair("w", GoSdk.ERROR_WRAPPERS_VERSION),
    Pair.pair("O", GoSdk.OCTAL_PREFIX_VERSION)
  );
  /**
   * Verbs accepted for float and complex operands; 'x' and 'X' count only from the hex-floats SDK
   * version onward.
   */
  private static final Map<Character, GoSdkVersion> FLOAT_AND_COMPLEX_VERBS = verbSdkMap(
    Pair.pair("beEfFgG", ANY_SDK_VERSION),
    Pair.pair("xX", GoSdk.HEX_FLOATS_VERSION)
  );
  /**
   * '-' and '0' are accepted with every verb, so checkFlags never reports them as ignored.
   */
  private static final Set<Character> FLAGS_FOR_ANY_VERB = ContainerUtil.set('-', '0');
  /**
   * Flag to the verbs that honour it, each with a minimum SDK version. A flag missing from both
   * this map and FLAGS_FOR_ANY_VERB looks up an empty map, so every verb reports it as ignored.
   * For example "% s" is reported, while "% d" is not.
   */
  private static final Map<Character, Map<Character, GoSdkVersion>> VERBS_FOR_FLAG = ContainerUtil.newHashMap(
    Pair.pair('+', verbSdkMap(Pair.pair("vbdoxXeEfFgGq", ANY_SDK_VERSION))),
    Pair.pair('#', verbSdkMap(
      Pair.pair("voxXpqeEfFgGU", ANY_SDK_VERSION),
      Pair.pair("b", GoSdk.BINARY_DIGITS_VERSION)
    )),
    Pair.pair(' ', verbSdkMap(Pair.pair("dxX", ANY_SDK_VERSION)))
  );

  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        // The two checks are not exclusive: a call found as a formatting function and also listed
        // in DESCRIPTORS goes through both.
        GoFmtStringUtil.FmtFunctionInfo fmtFunction = findFormattingFunction(o);
        if (fmtFunction != null) {
          checkPrintf(holder, fmtFunction);
        }
        if (DESCRIPTORS.contains(o, true)) {
          // A call matched by DESCRIPTORS is taken to resolve to its declaration; requireNonNull
          // throws on a null result rather than passing it into checkPrint.
          checkPrint(holder, o, Objects.requireNonNull(GoInspectionUtil.resolveCall(o)));
        }
      }
    };
  }

  private static void checkPrint(@NotNull GoProblemsHolder holder, @NotNull GoCallExpr callExpr, 
                                 @NotNull GoNamedSignatureOwner declaration) {
    GoSignature signature = declaration.getSignature();
    if (signature == null) return;
    GoParameters parameters = signature.getParameters();
    // Only variadic signatures are examined, because the checks below look only at the arguments
    // bound to the trailing variadic parameter.
    if (!parameters.isVariadic()) return;
    // Index of the first variadic argument, counted by parameter declarations. fmt.Fprint(w
    // io.Writer, a ...any) gives 1, and fmt.Print(a ...any) gives 0.
    int firstArgIndex = parameters.getParameterDeclarationList().size() - 1;
    List<GoExpression> allArguments = callExpr.getArgumentList().getExpressionList();
    // Fewer arguments than that means nothing was passed to the variadic parameter.
    if (allArguments.size() <= firstArgIndex) return;
    List<GoExpression> arguments = allArguments.subList(firstArgIndex, allArguments.size());
    GoExpression firstArg = getFirstItem(arguments);
    if (firstArg == null) return;
    // A writer is reported only for functions whose variadic part starts at position 0, that is,
    // functions without a writer parameter. For example fmt.Println(os.Stdout, "x") is reported.
    if (firstArgIndex == 0 && isStdIOWriter(firstArg)) {
      String argText = firstArg.getText();
      GoInspectionMessage message = message(
        "go.inspection.problem.function.does.not.take.writer", 
        code("io.Writer"), 
        code(argText)
      );
      holder.registerProblem(firstArg, message);
    }
    // Only a constant string value of the first variadic argument is inspected; other expressions
    // give null and are skipped.
    String firstArgText = getStringValue(firstArg);
    if (firstArgText != null) {
      // Trailing '%' characters are dropped first, so "50%" leaves no '%' and is not reported,
      // while "%d%" becomes "%d" and is. The cheap containsChar test runs before the regex.
      String trimmed = trimEnd(firstArgText, '%');
      if (containsChar(trimmed, '%') && PRINT_FORMAT_PATTERN.matcher(trimmed).find()) {
        holder.registerProblem(
          firstArg,
          message("go.inspection.problem.possible.formatting.directive", REF),
          firstArg instanceof GoStringLiteral ? new GoChangeToFormattingCallQuickFix(callExpr) : null
        );
      }
    }
    String declarationName = declaration.getName();
    // Applies to names such as Println or Fatalln; a last argument whose constant value ends in
    // "\n" is reported because the ln variant adds its own newline.
    if (declarationName != null && declarationName.endsWith("ln")) {
      GoExpression lastArg = getLastItem(arguments);
      String argText = lastArg != null ? getStringValue(lastArg) : null;
      if (argText != null && argText.endsWith("\n")) {
        holder.registerProblem(
          lastArg,
          message("go.inspection.problem.last.argument.ends.with.redundant.newline", code(declarationName))
        );
      }
    }

    // Every variadic argument gets both tests. A function-typed value gets one message if it is
    // itself a call returning a function, and another if it is a bare reference.
    for (GoExpression argument : arguments) {
      GoType goType = argument.getGoType(null);
      if (GoTypeUtil.isFunction(goType, argument)) {
        GoInspectionMessage message = argument instanceof GoCallExpr
                                      ? message("go.inspection.problem.return.value.has.a.function.type", REF)
                                      : message("go.inspection.problem.argument.is.not.a.function.call", REF);
        holder.registerProblem(argument, message);
      }
      if (isStringer(argument)) {
        holder.registerProblem(argument, message("go.inspection.problem.argument.causes.recursive.call.to.string.method", REF, code("String")));
      }
    }
  }

  private static boolean isStdIOWriter(@NotNull GoExpression expression) {
    // The text must be exactly os.Stdout, os.Stderr or os.Stdin, and the reference must also
    // resolve into the SDK's os package.
    GoReferenceExpression ref = tryCast(expression, GoReferenceExpression.class);
    return ref != null &&
           (ref.textMatches("os.Stdout") || ref.textMatches("os.Stderr") || ref.textMatches("os.Stdin")) &&
           GoInspectionUtil.isInSdkPackage(ref.resolve(), "os", expression);
  }

  private static boolean isStringer(@NotNull GoExpression expression) {
    // isUnaryMul is true for a unary expression carrying a & operator; the operand under it is
    // then examined.
    boolean isUnaryMul = expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getBitAnd() != null; 
    GoExpression unwrapped = isUnaryMul ? ((GoUnaryExpr)expression).getExpression() : expression;
    GoReferenceExpression ref = tryCast(unwrapped, GoReferenceExpression.class);
    // Only a plain reference can name a method receiver; any other expression is not reported.
    if (ref == null) return false;
    PsiElement resolve = ref.resolve();
    GoReceiver receiver = tryCast(resolve, GoReceiver.class);
    if (receiver == null) return false;
    // Taking the address of a receiver that is already a pointer is not reported.
    if (receiver.getType() instanceof GoPointerType && isUnaryMul) return false;
    // True when the receiver belongs to a method declaration that isStringMethod accepts; a
    // receiver whose parent is not a method declaration passes null.
    return GoStdlibUtil.isStringMethod(tryCast(receiver.getParent(), GoMethodDeclaration.class), expression);
  }

  private void checkPrintf(@NotNull GoProblemsHolder holder, @NotNull GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo) {
    GoFmtStringUtil.FmtCallArguments args = fmtFunctionInfo.getFmtStringAndRestArguments();
    if (args == null) return;

    // The wrapper is bound to the format string expression, so warnings given a token are placed
    // on that placeholder inside the string.
    GoFmtStringUtil.FmtStringProblemsHolder holderWrapper = new GoFmtStringUtil.FmtStringProblemsHolder(holder, args.getFmtString());

    String fmtStringValue = getStringValue(args.getFmtString());
    // Format strings without a constant value cannot be parsed, so nothing is checked.
    if (fmtStringValue == null) return;

    // Without any '%' there are no placeholders; a warning is given only when arguments follow the
    // format string.
    if (!containsChar(fmtStringValue, '%')) {
      if (args.getRestArguments().isEmpty())
        return;
      holderWrapper.registerWarning(message("go.inspection.problem.no.placeholders.in.format.string"));
      return;
    }
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(fmtStringValue);

    List<GoFmtStringToken> badPlaceholders = filter(tokens, t -> t instanceof GoFmtStringBadPlaceholder);
    // Any syntax error reports every bad placeholder and stops, because the counts and indices
    // below would rest on a broken parse.
    if (!badPlaceholders.isEmpty()) {
      badPlaceholders.forEach(
        bad -> holderWrapper.registerWarning(
          message("go.inspection.problem.placeholder.syntax.error", getText(bad)),
          bad
        )
      );
      return;
    }

    // Scan functions get only the syntax check above.
    if (fmtFunctionInfo.isScanFunction())
      return;

    // If any escaped-percent token has text other than exactly "%%", the remaining checks are
    // skipped for the whole string.
    if (
      or(
        tokens, 
        t -> t instanceof GoFmtStringEscapedPercent && !"%%".equals(t.getText())
      )
    ) 
      return;
    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);

    // For example Printf("%%", x) has no placeholders and one argument, so it reports 0 expected
    // and 1 given.
    if (placeholders.isEmpty() && !args.getRestArguments().isEmpty()) {
      holderWrapper.registerWarning(
        message(
          "go.inspection.problem.too.many.arguments.for.format.string", 
          0, 
          args.getRestArguments().size()
        )
      );
      return;
    }

    // checkIndices reports every zero index before returning, and any zero index blocks the
    // operand checks.
    boolean isIndicesOk = checkIndices(holderWrapper, placeholders);
    // check that logging function contains no variadic parameter `...`, like `log.Fatal(message...)`
    boolean canCheckOperands = isIndicesOk && !fmtFunctionInfo.getCallExpression().getArgumentList().isVariadic();
    // With a spread argument the operand count is unknown, so counts and types are not checked.
    if (!canCheckOperands) return;

    // One Indices entry per placeholder, in the same order; the loop below pairs them by position
    // i.
    List<GoFmtStringUtil.Indices> indicesList = operandsIndices(placeholders);
    // Indices are zero-based, so the count is the highest index plus one. "%d %d" uses 0 and 1,
    // giving 2; passing three arguments reports 2 against 3.
    int requiredOperandsCount = maxIndex(indicesList) + 1;

    // fmt.Printf("%[3]d %[2]d\n", 1, 2, 3) -> output are: 3 2
    if (args.getRestArguments().size() > requiredOperandsCount &&
        !hasExplicitIndices(placeholders)) {
      holderWrapper.registerWarning(
        message(
          "go.inspection.problem.too.many.arguments.for.format.string",
          requiredOperandsCount,
          args.getRestArguments().size()
        )
      );
      return;
    }

    // %w is allowed once per format string; this flag records the first accepted one.
    boolean wPlaceholderAlreadySeen = false;

    for (int i = 0; i < placeholders.size(); i++) {
      GoFmtStringPlaceholder placeholder = placeholders.get(i);

      // The %w rules apply only when the SDK knows 'w'; otherwise the placeholder falls through to
      // checkOperands and is reported there as unknown.
      if (placeholder.getVerb() == 'w' && isKnownVerb(fmtFunctionInfo.getCallExpression(), 'w')) {
        if (!fmtFunctionInfo.isFmtErrorfFunction()) {
          holderWrapper.registerWarning(
            message("go.inspection.problem.this.verb.can.be.used.only.in.fmt.errorf", code("fmt.Errorf"), getText(placeholder)),
            placeholder
          );
          // A misused %w skips the operand check so the placeholder gets only one warning.
          continue;
        }

        if (wPlaceholderAlreadySeen) {
          holderWrapper.registerWarning(
            message("go.inspection.problem.this.verb.can.be.used.only.once.in.a.format.string", getText(placeholder)),
            placeholder
          );
          continue;
        }
        wPlaceholderAlreadySeen = true;
      }
      checkOperands(holderWrapper, placeholder, indicesList.get(i), args.getRestArguments());
    }
  }

  @NlsSafe
  @NotNull
  private static String getText(@NotNull GoFmtStringToken token) {
    String tokenText = token.getText();
    // Returns the token text as " (text)" with a leading space, ready to append to a message, or
    // an empty string for empty text.
    return !tokenText.isEmpty() ? String.format(" (%s)", tokenText) : "";
  }

  private void checkOperands(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                             @NotNull GoFmtStringPlaceholder placeholder,
                             @NotNull GoFmtStringUtil.Indices operandsIndices,
                             @NotNull List<GoExpression> allOperands) {
    // Width and precision operands are checked before the verb operand, each at its own index from
    // the Indices entry.
    Integer widthIndex = operandsIndices.getWidthIndex();
    if (widthIndex != null) {
      checkParameter(holder, placeholder, PlaceholderPart.WIDTH, widthIndex, allOperands);
    }
    Integer precisionIndex = operandsIndices.getPrecisionIndex();
    if (precisionIndex != null) {
      checkParameter(holder, placeholder, PlaceholderPart.PRECISION, precisionIndex, allOperands);
    }
    // check verb
    checkOperand(holder, placeholder, PlaceholderPart.VERB, operandsIndices.getVerbIndex(), allOperands, operand -> {
      char verb = placeholder.getVerb();
      GoType type = operand.getGoType(null);
      // One TypeInfo per operand, so the Formatter lookup runs at most once however many warnings
      // are tried.
      TypeInfo operandTypeInfo = new TypeInfo(type, operand);

      // Known-ness is judged against the SDK of the operand's module, and an unknown verb ends the
      // checks for this operand.
      if (!isKnownVerb(operand, verb)) {
        registerWarning(
          holder,
          message("go.inspection.problem.unknown.verb", code(String.valueOf(verb)), getText(placeholder)),
          placeholder,
          operandTypeInfo
        );
        return;
      }

      // check flags
      checkFlags(holder, operand, placeholder, operandTypeInfo);

      // Only %p and %T accept function values; for other verbs the message depends on whether the
      // operand is a call returning a function.
      if (verb != 'p' && verb != 'T' && isFunction(type, operand)) {
        if (operand instanceof GoCallExpr) {
          registerWarning(
            holder,
            message("go.inspection.problem.return.value.of.placeholder.argument.has.a.function.type", getText(placeholder)),
            placeholder,
            operandTypeInfo
          );
        }
        else {
          registerWarning(
            holder,
            message("go.inspection.problem.placeholder.argument.is.not.a.function.call", getText(placeholder)),
            placeholder,
            operandTypeInfo
          );
        }
        return;
      }

      // The resolve state carries the operand as its context, so typeMatches resolves types and
      // SDK lookups where the operand is written.
      ResolveState resolveState = GoPsiImplUtil.createContextOnElement(operand);
      // A nil operand is accepted for %p even when its type does not match.
      if (!typeMatches(verb, type, new HashSet<>(), resolveState) &&
          !(verb == 'p' && GoExpressionUtil.isNil(operand))) {
        registerWarning(
          holder,
          message("go.inspection.problem.placeholder.argument.has.wrong.type", code(operand), code(type), getText(placeholder)),
          placeholder,
          operandTypeInfo
        );
        return;
      }

      // String verbs or %v on the receiver inside its String method are reported; with the '#'
      // flag they are not.
      if ((isForString(verb) || verb == 'v') && !placeholder.getFlags().contains('#') && isStringer(operand)) {
        registerWarning(
          holder,
          message("go.inspection.problem.placeholder.argument.causes.recursive.call.to.string", code("String"), getText(placeholder)),
          placeholder,
          operandTypeInfo
        );
      }
    });
  }

  /**
   * The index is passed into messages to say which part lacks or misuses an operand: 0 is width, 1
   * is precision and 2 is the verb.
   */
  private enum PlaceholderPart {
    WIDTH(0), PRECISION(1), VERB(2);

    PlaceholderPart(int index) { this.index = index; }

    final int index;
  }

  /**
   * A width or precision taken from an argument must have an integer type. This warning goes
   * straight to the holder, so a Formatter operand does not suppress it.
   */
  private static void checkParameter(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                     @NotNull GoFmtStringPlaceholder placeholder,
                                     @NotNull PlaceholderPart placeholderPart,
                                     int operandIndex,
                                     @NotNull List<GoExpression> allOperands) {
    checkOperand(holder, placeholder, placeholderPart, operandIndex, allOperands, operand -> {
      if (!GoTypeUtil.isIntegerType(operand.getGoType(null), operand)) {
        holder.registerWarning(
          message(
            "go.inspection.problem.fmt.parameter.with.non.integer.expression",
            placeholderPart.index, 
            code(operand), 
            getText(placeholder)
          ),
          placeholder
        );
      }
    });
  }

  private static void checkOperand(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                   @NotNull GoFmtStringPlaceholder placeholder,
                                   @NotNull PlaceholderPart placeholderPart,
                                   int operandIndex,
                                   @NotNull List<GoExpression> allOperands,
                                   @NotNull Consumer<GoExpression> operandChecker) {
    // getOrElse returns null for an index past the end. For example "%d %d" with one argument
    // gives index 1 for the second verb, reported as operand 2 of 1.
    GoExpression operand = getOrElse(allOperands, operandIndex, null);
    if (operand == null) {
      holder.registerWarning(
        message(
          "go.inspection.problem.no.argument.for.placeholder.part",
          placeholderPart.index,
          operandIndex + 1, // to turn zero-base into one-base index
          allOperands.size(),
          getText(placeholder)
        ),
        placeholder
      );
    }
    else {
      operandChecker.consume(operand);
    }
  }

  /**
   * Collects the flags the verb ignores under the current SDK and reports them together as one
   * weak warning, using the singular or plural message. For example "%+s" reports '+'. Nothing is
   * reported when the operand type implements Formatter.
   */
  private void checkFlags(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder, 
                          @NotNull PsiElement context, 
                          @NotNull GoFmtStringPlaceholder placeholder,
                          @NotNull TypeInfo operandTypeInfo) {
    List<Character> flags = placeholder.getFlags();
    List<Character> ignoredFlags = filter(flags, it -> !applicableToVerb(context, it, placeholder.getVerb()));
    if (!ignoredFlags.isEmpty() && !operandTypeInfo.implementsFormatter()) {
      String flagsText = join(map(ignoredFlags, f -> "'" + f + "'"), ", ");
      GoInspectionMessage message = ignoredFlags.size() == 1
                                    ? message("go.inspection.problem.verb.will.ignore.flag", flagsText, getText(placeholder))
                                    : message("go.inspection.problem.verb.will.ignore.flags", flagsText, getText(placeholder));
      holder.reportToken(
        message,
        nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, holder.getFmtStringExpr()),
        placeholder
      );
    }
  }

  /**
   * Returns false when any placeholder uses index zero; the loop does not stop early, so every
   * such placeholder gets a warning.
   */
  public static boolean checkIndices(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder, 
                                     @NotNull List<GoFmtStringPlaceholder> placeholders) {
    boolean indicesNotOk = false;
    for (GoFmtStringPlaceholder p : placeholders) {
      boolean hasZeroIndices = hasZeroIndices(p);
      if (hasZeroIndices) {
        holder.registerWarning(message("go.inspection.problem.index.zero.is.illegal", getText(p)), p);
      }
      indicesNotOk |= hasZeroIndices;
    }
    return !indicesNotOk;
  }

  /**
   * Drops the warning when the operand's type implements Formatter.
   */
  private static void registerWarning(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                      @NotNull GoInspectionMessage message,
                                      @NotNull GoFmtStringPlaceholder placeholder,
                                      @NotNull TypeInfo operandTypeInfo) {
    if (!operandTypeInfo.implementsFormatter()) {
      holder.registerWarning(message, placeholder);
    }
  }

  private static class TypeInfo {
    private final GoType myType;
    @Nullable private final PsiElement myContext;
    /**
     * Null until implementsFormatter is first called, then holds the cached answer.
     */
    private Boolean myImplementsFormatter;

    TypeInfo(@Nullable GoType type, @Nullable PsiElement context) {
      myType = type;
      myContext = context;
    }

    boolean implementsFormatter() {
      if (myImplementsFormatter == null) {
        myImplementsFormatter = GoStdlibUtil.implementsFormatter(myType, myContext);
      }
      return myImplementsFormatter == Boolean.TRUE;
    }
  }

  private static boolean applicableToVerb(@NotNull PsiElement context, @NotNull Character flag, char verb) {
    // '-' and '0' always apply; any other flag needs a table entry for this verb and a new enough
    // SDK. A missing flag or verb yields null, which isSupportedBySdk treats as false.
    return FLAGS_FOR_ANY_VERB.contains(flag) || 
           isSupportedBySdk(context, VERBS_FOR_FLAG.getOrDefault(flag, emptyMap()).get(verb));
  }

  @Contract("_, null, _, _ -> true")
  private static boolean typeMatches(char verb, @Nullable GoType type, @NotNull Set<GoType> visitedTypes, @Nullable ResolveState resolveState) {
    // A null type or one already in visitedTypes is accepted, which stops endless recursion on
    // self-referencing types. The set is shared across sibling calls, so a type checked once in
    // this walk is accepted again, for example as both map key and value.
    if (type == null || !visitedTypes.add(type)) return true; // prevent SOE caused by recursive types
    // %v and %T accept every type.
    if (verb == 'v' || verb == 'T') return true;

    PsiElement context = GoPsiImplUtil.getContextElement(resolveState);
    // String verbs accept any type implementing Stringer or error, and %w accepts only types
    // implementing error.
    if (isForString(verb) && GoStdlibUtil.implementsStringerOrError(type, context)) return true;
    if (verb == 'w') return GoStdlibUtil.implementsError(type, context);

    GoType underlyingType = type.getUnderlyingType(resolveState);
    // unresolved named non-basic types are accepted
    if (GoTypeUtil.isNamedType(underlyingType) && !GoTypeUtil.isBasicType(underlyingType, context) &&
        underlyingType.resolve(resolveState) == null) {
      return true;
    }
    // A second guard against re-entering the same underlying type; when recursion is blocked the
    // result is null, which counts as a match below.
    Boolean match = RecursionManager.doPreventingRecursion(
      underlyingType, true, () -> {
        if (underlyingType instanceof GoFunctionType || underlyingType instanceof GoChannelType) {
          return verb == 'p';
        }
        // %p accepts a map; other verbs need both key and value types to match. %x on
        // map[string]int passes, since 'x' suits both string and integer, while %d fails on the
        // string key.
        if (underlyingType instanceof GoMapType) {
          return verb == 'p' ||
                 typeMatches(verb, ((GoMapType)underlyingType).getKeyType(), visitedTypes, resolveState) &&
                 typeMatches(verb, ((GoMapType)underlyingType).getValueType(), visitedTypes, resolveState);
        }
        if (underlyingType instanceof GoArrayOrSliceType) {
          GoType elementType = ((GoArrayOrSliceType)underlyingType).getType();
          // %p accepts any array or slice, string verbs accept byte elements, as in %s on []byte,
          // and otherwise the element type decides, as in %d on []int.
          return verb == 'p' ||
                 (isForString(verb) && GoTypeUtil.isByteType(elementType, context)) ||
                 typeMatches(verb, elementType, visitedTypes, resolveState);
        }
        // %p accepts any pointer, and an unresolved element type is accepted. A pointer to a
        // struct is judged by the struct's fields; any other pointer needs an integer verb.
        if (underlyingType instanceof GoPointerType) {
          if (verb == 'p') return true;
          GoType elementType = ((GoPointerType)underlyingType).getType();
          GoType elementUnderlyingType = elementType != null ? elementType.getUnderlyingType(resolveState) : null;
          if (elementUnderlyingType == null) return true;
          if (elementUnderlyingType instanceof GoStructType) {
            return structTypeMatches(verb, (GoStructType)elementUnderlyingType, visitedTypes, resolveState);
          }
          return isForInteger(verb);
        }
        if (underlyingType instanceof GoStructType) {
          return structTypeMatches(verb, (GoStructType)underlyingType, visitedTypes, resolveState);
        }
        // Interface operands are accepted, since the dynamic type is not known here.
        if (underlyingType instanceof GoInterfaceType) {
          return true;
        }
        if (GoTypeUtil.isBoolean(underlyingType, context)) return verb == 't';
        if (GoTypeUtil.isIntegerType(underlyingType, context)) return isForInteger(verb);
        if (GoTypeUtil.isFloatType(underlyingType, context) ||
            GoTypeUtil.isComplexType(underlyingType, context)) return isForFloatOrComplex(context, verb);
        if (GoTypeUtil.isString(underlyingType, context)) return isForString(verb);
        if (GoTypeUtil.isUnsafePointerType(underlyingType, context)) return verb == 'p' || isForInteger(verb);
        // Any underlying type not matched above is reported.
        return false;
      }
    );
    // A null result from the recursion guard counts as a match.
    return match != null ? match : true;
  }
  
  private static boolean structTypeMatches(char verb, @NotNull GoStructType type, @NotNull Set<GoType> visitedTypes, @Nullable ResolveState resolveState) {
    // The default format for %v is:
    //	 bool:						%t
    //	 int, int8 etc.:		    %d
    //	 uint, uint8 etc.:		    %d, %#x if printed with %#v
    //	 float32, complex64, etc:	%g
    //	 string:					%s
    //	 chan:						%p
    //	 pointer:					%p
    for (GoNamedElement field : type.getFieldDefinitions()) {
      // Each field must match the verb. A field whose type is unknown makes the whole struct
      // accepted at once, even if a later field would fail.
      GoType fieldType = field.getGoType(resolveState);
      if (fieldType == null) return true;
      if (!typeMatches(verb, fieldType, visitedTypes, resolveState)) {
        return false;
      }
    }
    return true;
  }

  /**
   * %q	a double-quoted string safely escaped with Go syntax
   * %s	the uninterpreted bytes of the string or slice
   * %x	base 16, lower-case, two characters per byte
   * %X	base 16, upper-case, two characters per byte
   */
  private static boolean isForString(char verb) {
    // 'x', 'X' and 'q' also appear in isForInteger, so these verbs suit both strings and integers.
    return verb == 'q' || verb == 's' || verb == 'x' || verb == 'X';
  }

  /**
   * %b	base 2
   * %c	the character represented by the corresponding Unicode code point
   * %d	base 10
   * %o	base 8
   * %O	base 8 with 0o prefix
   * %q	a single-quoted character literal safely escaped with Go syntax.
   * %x	base 16, with lower-case letters for a-f
   * %X	base 16, with upper-case letters for A-F
   * %U	Unicode format: U+1234; same as "U+%04X"
   */
  private static boolean isForInteger(char verb) {
    return verb == 'b' || verb == 'c' || verb == 'd' || verb == 'o' || verb == 'O' || verb == 'q' || verb == 'U' || verb == 'x' || verb == 'X';
  }

  /**
   * All complex and floating types are valid
   * %b	decimalless scientific notation with exponent a power of two,
   * 		in the manner of strconv.FormatFloat with the 'b' format,
   * 		e.g. -123456p-78
   * %e	scientific notation, e.g. -1.234456e+78
   * %E	scientific notation, e.g. -1.234456E+78
   * %f	decimal point but no exponent, e.g. 123.456
   * %F	synonym for %f
   * %g	%e for large exponents, %f otherwise. Precision is discussed below.
   * %G	%E for large exponents, %F otherwise
   * Moreover, %x and %X are valid for floating, depending on the SDK version
   */
  private static boolean isForFloatOrComplex(@Nullable PsiElement context, char verb) {
    // A verb missing from FLOAT_AND_COMPLEX_VERBS, or one newer than the module's SDK, is
    // rejected.
    return isSupportedBySdk(context, FLOAT_AND_COMPLEX_VERBS.get(verb));
  }

  private static boolean isKnownVerb(@NotNull PsiElement context, char verb) {
    // Known means present in VERBS with a minimum version the module's SDK meets.
    return isSupportedBySdk(context, VERBS.get(verb));
  }

  private static boolean isSupportedBySdk(@Nullable PsiElement context, @Nullable GoSdkVersion minSdkVersion) {
    // A null version means the verb or flag is not listed, so it is rejected. A null context or no
    // SDK for the module also gives false, so with no SDK every verb counts as unknown.
    if (minSdkVersion == null) return false;
    GoSdk sdk = context != null 
                ? GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context)) 
                : null;
    return sdk != null && sdk.getMajorVersion().isAtLeast(minSdkVersion);
  }

  @NotNull
  private static Map<Character, GoSdkVersion> verbSdkMap(Pair<String, GoSdkVersion>... verbVersions) {
    // Each character of each string becomes a key mapped to that pair's version; a character
    // repeated in a later pair takes the later version.
    Map<Character, GoSdkVersion> result = new HashMap<>();
    for (Pair<String, GoSdkVersion> verbsAndSdk : verbVersions) {
      String verbs = verbsAndSdk.first;
      GoSdkVersion sdkVersion = verbsAndSdk.second;
      for (int i = 0; i < verbs.length(); i++) {
        result.put(verbs.charAt(i), sdkVersion);
      }
    }
    return result;
  }
}
