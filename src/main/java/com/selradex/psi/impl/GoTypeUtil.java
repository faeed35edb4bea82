/*
 * Stateless static helpers over PSI types, built on a few primitives. The primitives unwrap
 * parentheses, aliases and pointers; resolveNamedType reaches the declaring type spec or type
 * parameter; getUnderlyingType takes a ResolveState made from an optional context element. Kind
 * predicates compare normalized builtin names and, for type parameters, test every term of the
 * constraint. identical and isComparable guard against endless recursion with RecursionManager and
 * read a blocked re-entry as true. Interface and assignability checks build on identity and on
 * selectMethods, a breadth-first walk over embedded fields, and report what fails as
 * GoTypeCheckResult subclasses.
 */
package com.selradex.psi.impl;

import com.selradex.highlighting.legacyErrorInspections.GoInvalidExpressionConversionInspection;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCallLikeExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoConstraintTerm;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.psi.impl.expectedTypes.GoStringLikeExpectedType;
import com.selradex.psi.impl.expectedTypes.GoTypedSliceExpectedType;
import com.selradex.psi.impl.generics.GoInstantiatedSignature;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.psi.impl.typesCompatibility.GoAmbiguousMethods;
import com.selradex.psi.impl.typesCompatibility.GoCannotBeNil;
import com.selradex.psi.impl.typesCompatibility.GoCannotUsePointerReceiverMethod;
import com.selradex.psi.impl.typesCompatibility.GoDoesNotImplementInterface;
import com.selradex.psi.impl.typesCompatibility.GoInterfaceWithNonExportedMethodInDifferentPackage;
import com.selradex.psi.impl.typesCompatibility.GoMethodsMissing;
import com.selradex.psi.impl.typesCompatibility.GoNotRepresentable;
import com.selradex.psi.impl.typesCompatibility.GoSignatureDiffers;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.selradex.stubs.index.GoTypesIndex;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type relations of the Go spec: the predeclared kinds, identity, assignability, method sets and
 * interface implementation, and the types expected at a position.
 */
public final class GoTypeUtil {
  /**
   * Builtin names grouped by kind. byte and rune are listed, though getBuiltinName already maps
   * them to uint8 and int32.
   */
  private static final Set<String> SIGNED_INTEGERS = Set.of("int", "int8", "int16", "int32", "int64", "rune");
  private static final Set<String> UNSIGNED_INTEGERS = Set.of("uint", "uint8", "uint16", "uint32", "uint64", "uintptr", "byte");
  private static final Set<String> FLOATS = Set.of("float32", "float64");
  private static final Set<String> COMPLEXES = Set.of("complex64", "complex128");
  /**
   * Builtin type names that isDocOnlyAnyType matches. A name counts only when
   * GoPsiImplUtil.builtin confirms the spec is the builtin one.
   */
  private static final Set<String> DOC_ONLY_TYPES = Set.of("Type", "Type1", "IntegerType", "FloatType", "ComplexType");

  private GoTypeUtil() {
  }

  // ---- predeclared kinds ----

  /**
   * The predeclared type a type stands for (after following declarations and aliases), with byte
   * and rune mapped to uint8 and int32; null for any other type.
   */
  @Nullable
  private static String getBuiltinName(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return null;
    // The underlying type is taken before resolving. A declared type such as type Celsius float64
    // is therefore reported by the builtin it rests on, as the method comment describes.
    PsiElement spec = resolveNamedType(type.getUnderlyingType(contextState(context)), context);
    if (!(spec instanceof GoTypeSpec) || !GoPsiImplUtil.builtin(spec)) return null;
    String name = ((GoTypeSpec)spec).getName();
    // Normalizing means callers check a single name per kind: isByteType only looks for uint8, and
    // isRuneType only for int32.
    if ("byte".equals(name)) return "uint8";
    if ("rune".equals(name)) return "int32";
    return name;
  }

  /**
   * For a type parameter, whether every type in the type set of its constraint has the kind, as
   * the Go spec requires for operations on type parameters; false for other types and for
   * constraints without type terms.
   */
  private static boolean allTermsSatisfy(@Nullable GoType type, @Nullable PsiElement context, @NotNull BiPredicate<GoType, PsiElement> kind) {
    // Only a type that resolves to a type parameter definition gets past here; any concrete type
    // answers false.
    PsiElement resolve = resolveNamedType(type, context);
    if (!(resolve instanceof GoTypeParamDefinition)) return false;
    // The parameter's underlying type is read as its constraint. A constraint that is not an
    // interface answers false.
    GoType constraint = ((GoTypeParamDefinition)resolve).getUnderlyingType();
    if (!(constraint instanceof GoInterfaceType)) return false;
    List<GoType> terms = new ArrayList<>();
    collectTerms((GoInterfaceType)constraint, terms, new HashSet<>());
    // A constraint with only methods, or any, has no terms, so false. isString on T any is false,
    // while T ~string | ~[]byte fails on its second term.
    if (terms.isEmpty()) return false;
    for (GoType term : terms) {
      // Every term must pass the caller's predicate. For T ~int | ~int64 both terms pass
      // isIntegerType, and adding ~float64 makes the answer false.
      if (!kind.test(term, context)) return false;
    }
    return true;
  }

  private static void collectTerms(@NotNull GoInterfaceType constraint, @NotNull List<GoType> terms, @NotNull Set<PsiElement> visited) {
    // visited stops cycles and repeats. An interface reached twice adds its terms only once.
    if (!visited.add(constraint)) return;
    for (GoConstraintElem element : constraint.getConstraintElemList()) {
      for (GoConstraintTerm term : element.getConstraintTermList()) {
        GoType termType = term.getType();
        GoType underlying = termType.getContextlessUnderlyingType();
        // A named constraint such as constraints.Integer contributes its own terms.
        if (term.getTilde() == null && underlying instanceof GoInterfaceType) {
          collectTerms((GoInterfaceType)underlying, terms, visited);
        }
        else {
          // A tilde term is kept as written even when its type is an interface. Only plain
          // interface terms are expanded into their own terms.
          terms.add(termType);
        }
      }
    }
  }

  @Nullable
  private static ResolveState contextState(@Nullable PsiElement context) {
    // A null context gives a null state. Callers pass the result straight to getUnderlyingType or
    // resolve.
    return context != null ? GoPsiImplUtil.createContextOnElement(context) : null;
  }

  public static boolean isString(@Nullable GoType type, @Nullable PsiElement context) {
    // Untyped string constants count. So does any type whose underlying builtin is string, and a
    // type parameter whose every term is a string type.
    return type instanceof GoLightType.LightUntypedStringType || "string".equals(getBuiltinName(type, context)) ||
           allTermsSatisfy(type, context, GoTypeUtil::isString);
  }

  public static boolean isBoolean(@Nullable GoType type, @Nullable PsiElement context) {
    return type instanceof GoLightType.LightUntypedBoolType || "bool".equals(getBuiltinName(type, context)) ||
           allTermsSatisfy(type, context, GoTypeUtil::isBoolean);
  }

  public static boolean isIntegerType(@Nullable GoType type, @Nullable PsiElement context) {
    if (isUntypedIntegerType(type)) return true;
    String name = getBuiltinName(type, context);
    // A builtin name, once found, decides the answer. The type parameter route runs only when the
    // name is null, so float32 answers false here without consulting any constraint.
    return name != null ? SIGNED_INTEGERS.contains(name) || UNSIGNED_INTEGERS.contains(name) : allTermsSatisfy(type, context, GoTypeUtil::isIntegerType);
  }

  public static boolean isUintType(@Nullable GoType type, @Nullable PsiElement context) {
    // Same rule as isIntegerType without the untyped shortcut. uint16 and byte pass, int8 fails,
    // and T ~uint | ~uint8 passes through its terms.
    String name = getBuiltinName(type, context);
    return name != null ? UNSIGNED_INTEGERS.contains(name) : allTermsSatisfy(type, context, GoTypeUtil::isUintType);
  }

  public static boolean isIntType(@Nullable GoType type, @Nullable PsiElement context) {
    // Exact-name checks like this one and those below consult only getBuiltinName; type parameter
    // constraints are not looked at.
    return "int".equals(getBuiltinName(type, context));
  }

  public static boolean isInt64(@Nullable GoType type, @Nullable PsiElement context) {
    return "int64".equals(getBuiltinName(type, context));
  }

  public static boolean isUint64(@Nullable GoType type, @Nullable PsiElement context) {
    return "uint64".equals(getBuiltinName(type, context));
  }

  public static boolean isUintptr(@Nullable GoType type, @Nullable PsiElement context) {
    return "uintptr".equals(getBuiltinName(type, context));
  }

  public static boolean isByteType(@Nullable GoType type, @Nullable PsiElement context) {
    // byte reaches here as uint8, so both spellings match.
    return "uint8".equals(getBuiltinName(type, context));
  }

  public static boolean isRuneType(@Nullable GoType type, @Nullable PsiElement context) {
    // Untyped rune constants such as 'a' count too, and rune reaches here as int32.
    return type instanceof GoLightType.LightUntypedRuneType || "int32".equals(getBuiltinName(type, context));
  }

  public static boolean isFloatType(@Nullable GoType type, @Nullable PsiElement context) {
    // Untyped float constants, plus float32, float64 and type parameters whose terms are all
    // floats.
    return type instanceof GoLightType.LightUntypedFloatType || isTypedFloatType(type, context);
  }

  public static boolean isTypedFloatType(@Nullable GoType type, @Nullable PsiElement context) {
    String name = getBuiltinName(type, context);
    return name != null ? FLOATS.contains(name) : allTermsSatisfy(type, context, GoTypeUtil::isTypedFloatType);
  }

  public static boolean isFloat32(@Nullable GoType type, @Nullable PsiElement context) {
    return "float32".equals(getBuiltinName(type, context));
  }

  public static boolean isComplexType(@Nullable GoType type, @Nullable PsiElement context) {
    // Untyped complex constants, plus complex64, complex128 and type parameters whose terms are
    // all complex.
    return type instanceof GoLightType.LightUntypedComplexType || isTypedComplexType(type, context);
  }

  public static boolean isTypedComplexType(@Nullable GoType type, @Nullable PsiElement context) {
    String name = getBuiltinName(type, context);
    return name != null ? COMPLEXES.contains(name) : allTermsSatisfy(type, context, GoTypeUtil::isTypedComplexType);
  }

  public static boolean isComplex64(@Nullable GoType type, @Nullable PsiElement context) {
    return "complex64".equals(getBuiltinName(type, context));
  }

  public static boolean isNumericType(@Nullable GoType type, @Nullable PsiElement context) {
    // The final allTermsSatisfy lets one constraint mix kinds. T ~int | ~float64 fails
    // isIntegerType and isFloatType on their own, but passes here because each term is numeric.
    return isUntypedNumericType(type) || isIntegerType(type, context) || isFloatType(type, context) || isComplexType(type, context) ||
           allTermsSatisfy(type, context, GoTypeUtil::isNumericType);
  }

  public static boolean isBasicType(@Nullable GoType type, @Nullable PsiElement context) {
    // Each predicate needs all terms of a constraint, so T ~int | ~string is not basic: it is
    // neither all numeric nor all string.
    return isNumericType(type, context) || isString(type, context) || isBoolean(type, context);
  }

  /**
   * Types that constants may have: booleans, numbers and strings.
   */
  public static boolean isConstantType(@Nullable GoType type, @Nullable PsiElement context) {
    // Every untyped constant type counts before the basic check runs.
    return type instanceof GoLightType.LightUntypedType || isBasicType(type, context);
  }

  public static boolean isUntypedNumericType(@Nullable GoType type) {
    return type instanceof GoLightType.LightUntypedNumericType;
  }

  public static boolean isUntypedIntegerType(@Nullable GoType type) {
    // Untyped rune constants count as untyped integers, which lets isIntegerType accept 'a'.
    return type instanceof GoLightType.LightUntypedIntType || type instanceof GoLightType.LightUntypedRuneType;
  }

  /**
   * The predeclared error interface, by name rather than by structure. The type that a type spec declares, asked of
   * the spec itself (the "type" of the type's name), is no value's type: a type is no variable.
   */
  public static boolean isError(@Nullable GoType type, @Nullable PsiElement context) {
    // Guards the case the method comment describes: the spec type passed together with its own
    // spec as context.
    if (context instanceof GoTypeSpec && type == ((GoTypeSpec)context).getSpecType()) return false;
    // Aliases are unwrapped first, so type E = error also answers true.
    PsiElement resolve = resolveNamedType(unwrapAliasIfNamed(type, context), context);
    // The builtin check keeps a user type that happens to be named error from matching.
    return resolve instanceof GoTypeSpec && "error".equals(((GoTypeSpec)resolve).getName()) && GoPsiImplUtil.builtin(resolve);
  }

  /**
   * The documentation-only types of package builtin (Type, Type1, IntegerType...), which stand for
   * any type in the signatures of the predeclared functions.
   */
  public static boolean isDocOnlyAnyType(@Nullable GoType type, @Nullable PsiElement context) {
    return isDocOnlyAnyType(resolveNamedType(type, context));
  }

  private static boolean isDocOnlyAnyType(@Nullable PsiElement resolve) {
    return resolve instanceof GoTypeSpec && DOC_ONLY_TYPES.contains(((GoTypeSpec)resolve).getName()) && GoPsiImplUtil.builtin(resolve);
  }

  /**
   * unsafe.ArbitraryType, which stands for any type where a function of unsafe takes it, but not under
   * unsafe.Pointer.
   */
  private static boolean isArbitraryType(@Nullable PsiElement resolve) {
    return resolve instanceof GoTypeSpec && "ArbitraryType".equals(((GoTypeSpec)resolve).getName()) &&
           GoPsiImplUtil.isUnsafeFile(resolve.getContainingFile());
  }

  public static boolean isUnsafePointerType(@Nullable GoType type, @Nullable PsiElement context) {
    // Same name-plus-file test as isArbitraryType. A user type named Pointer outside package
    // unsafe fails the file check.
    PsiElement resolve = resolveNamedType(type, context);
    return resolve instanceof GoTypeSpec && "Pointer".equals(((GoTypeSpec)resolve).getName()) &&
           GoPsiImplUtil.isUnsafeFile(resolve.getContainingFile());
  }

  /**
   * A type of the cgo pseudo-package C, such as {@code C.int}.
   */
  public static boolean isCType(@Nullable GoType type, @Nullable PsiElement context) {
    // A GoCType element is a C type outright. For other types the written qualifier decides, after
    // parentheses are removed.
    if (type instanceof GoCType) return true;
    GoType unwrapped = GoPsiImplUtil.unwrapGoParType(type);
    GoTypeReferenceExpression reference = unwrapped != null ? unwrapped.getTypeReferenceExpression() : null;
    return reference != null && isCQualifier(reference.getQualifier());
  }

  public static boolean isCType(@Nullable GoReferenceExpression reference, @Nullable PsiElement context) {
    return reference != null && isCQualifier(reference.getQualifier());
  }

  private static boolean isCQualifier(@Nullable PsiElement qualifier) {
    // The qualifier text must be exactly C and must resolve to an import whose path is C. A local
    // variable named C resolves elsewhere and does not qualify.
    if (!(qualifier instanceof GoReferenceExpression) || !qualifier.textMatches("C")) return false;
    PsiElement resolve = ((GoReferenceExpression)qualifier).resolve();
    return resolve instanceof GoImportSpec && "C".equals(((GoImportSpec)resolve).getPath());
  }

  // ---- structural kinds ----

  public static boolean isInterface(@Nullable GoTypeSpec spec) {
    // Uses the contextless underlying type, so type R io.Reader counts as an interface too.
    return spec != null && spec.getSpecType().getContextlessUnderlyingType() instanceof GoInterfaceType;
  }

  public static boolean isInterface(@Nullable GoType type, @Nullable PsiElement context) {
    return type != null && type.getUnderlyingType(contextState(context)) instanceof GoInterfaceType;
  }

  public static boolean isEmptyInterface(@Nullable GoInterfaceType type) {
    // Both the method specs and the constraint elements must be absent: interface{} qualifies,
    // interface{ ~int } does not.
    return type != null && type.getMethodSpecList().isEmpty() && type.getConstraintElemList().isEmpty();
  }

  public static boolean isFunction(@Nullable GoType type, @Nullable PsiElement context) {
    return type != null && type.getUnderlyingType(contextState(context)) instanceof GoFunctionType;
  }

  public static boolean isArray(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(contextState(context)) : null;
    // Arrays and slices share one element class, and isArray tells them apart.
    return underlying instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)underlying).isArray();
  }

  public static boolean isByteSlice(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(contextState(context)) : null;
    // Slices only, with an element whose builtin name is uint8, so []byte and []uint8 both match.
    // The rune version below works the same way with int32.
    return underlying instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlying).isArray() &&
           isByteType(((GoArrayOrSliceType)underlying).getType(), context);
  }

  public static boolean isRuneSlice(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(contextState(context)) : null;
    return underlying instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlying).isArray() &&
           isRuneType(((GoArrayOrSliceType)underlying).getType(), context);
  }

  /**
   * Types a for range clause accepts: arrays (also through a pointer), slices, strings, maps,
   * channels, integers and iterator functions.
   */
  public static boolean isIterable(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    GoType underlying = type.getUnderlyingType(contextState(context));
    // Through a pointer only an array qualifies: *[3]int is iterable, *[]int is not.
    if (underlying instanceof GoPointerType) {
      GoType pointee = ((GoPointerType)underlying).getType();
      return pointee != null && isArray(pointee, context);
    }
    // Integers qualify, and any underlying function type passes without its signature being
    // inspected.
    return underlying instanceof GoArrayOrSliceType || underlying instanceof GoMapType || underlying instanceof GoChannelType ||
           underlying instanceof GoFunctionType || underlying instanceof GoCType || isString(underlying, context) ||
           isIntegerType(underlying, context);
  }

  /**
   * Types an index expression accepts: arrays (also through a pointer), slices, strings and maps.
   */
  public static boolean isIterableAndIndexed(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    GoType underlying = type.getUnderlyingType(contextState(context));
    if (underlying instanceof GoPointerType) {
      GoType pointee = ((GoPointerType)underlying).getType();
      return pointee != null && isArray(pointee, context);
    }
    // Unlike isIterable, channels, integers and functions are not accepted here.
    return underlying instanceof GoArrayOrSliceType || underlying instanceof GoMapType || isString(underlying, context);
  }

  public static boolean isCapAvailableTo(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    GoType underlying = type.getUnderlyingType(contextState(context));
    // cap accepts arrays, pointers to arrays, slices and channels. A map or a string answers
    // false.
    if (underlying instanceof GoPointerType) return isArray(((GoPointerType)underlying).getType(), context);
    return underlying instanceof GoArrayOrSliceType || underlying instanceof GoChannelType;
  }

  /**
   * Types whose values may be compared with nil: pointers, slices, maps, channels, functions,
   * interfaces and unsafe.Pointer.
   */
  public static boolean isAllowedComparingToNil(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    // unsafe.Pointer and C types allow nil whatever their underlying type turns out to be.
    if (isUnsafePointerType(type, context) || isCType(type, context)) return true;
    GoType underlying = type.getUnderlyingType(contextState(context));
    // A slice allows nil and an array does not: []int answers true, [4]int false.
    if (underlying instanceof GoArrayOrSliceType) return !((GoArrayOrSliceType)underlying).isArray();
    return underlying instanceof GoPointerType || underlying instanceof GoMapType || underlying instanceof GoChannelType ||
           underlying instanceof GoFunctionType || underlying instanceof GoInterfaceType || underlying instanceof GoCType;
  }

  /**
   * Comparable as in the Go spec: not slices, maps or functions, nor structs or arrays holding
   * them.
   */
  public static boolean isComparable(@Nullable GoType type, @Nullable PsiElement context) {
    // The key pairs the type with a marker string, so it is kept apart from the type pairs that
    // identical uses as keys.
    Boolean result = RecursionManager.doPreventingRecursion(Pair.create(type, "comparable"), true, () -> isComparableInner(type, context));
    // Null means the check re-entered itself for the same type, as a struct reaching itself
    // through its fields does; that inner step is read as comparable.
    return result == null || result;
  }

  private static boolean isComparableInner(@Nullable GoType type, @Nullable PsiElement context) {
    // An unknown type counts as comparable, so a field whose type is missing does not make its
    // struct incomparable.
    if (type == null) return true;
    GoType underlying = type.getUnderlyingType(contextState(context));
    if (underlying instanceof GoMapType || underlying instanceof GoFunctionType) return false;
    if (underlying instanceof GoArrayOrSliceType) {
      // Arrays take their element's answer: [2]int is comparable and [2]func() is not. Slices
      // never are.
      return ((GoArrayOrSliceType)underlying).isArray() && isComparable(((GoArrayOrSliceType)underlying).getType(), context);
    }
    if (underlying instanceof GoStructType) {
      for (GoFieldDeclaration declaration : ((GoStructType)underlying).getFieldDeclarationList()) {
        GoType fieldType = declaration.getType();
        // An embedded field keeps its type on the anonymous definition rather than on the
        // declaration.
        if (fieldType == null && declaration.getAnonymousFieldDefinition() != null) fieldType = declaration.getAnonymousFieldDefinition().getType();
        if (!isComparable(fieldType, context)) return false;
      }
    }
    return true;
  }

  public static boolean isOrderedComparable(@Nullable GoType type, @Nullable PsiElement context) {
    // Types ordered by < and >: integers, floats, strings, untyped numeric constants, and type
    // parameters whose every term is one of these. Typed complex and boolean types fail.
    return isIntegerType(type, context) || isFloatType(type, context) || isString(type, context) || isUntypedNumericType(type) ||
           allTermsSatisfy(type, context, GoTypeUtil::isOrderedComparable);
  }

  // ---- named types and aliases ----

  /**
   * A type written by name (possibly qualified), or a type declaration's own type.
   */
  public static boolean isNamedType(@Nullable GoType type) {
    GoType unwrapped = GoPsiImplUtil.unwrapGoParType(type);
    // A light type parameter always counts as named.
    if (unwrapped instanceof GoLightType.LightTypeParameterType) return true;
    // Other light types, such as untyped or void types, are unnamed. Instantiated types fall
    // through to the checks below.
    if (unwrapped instanceof GoLightType && !(unwrapped instanceof GoInstantiatedType)) return false;
    // A spec's own type is named; otherwise a name must be written. T and pkg.T are named, []T is
    // not.
    return unwrapped instanceof GoSpecType || unwrapped != null && unwrapped.getTypeReferenceExpression() != null;
  }

  public static boolean isNamedUnresolved(@Nullable GoType type, @Nullable PsiElement context) {
    // True for a written name that resolves to nothing and is not a C type. identical and
    // assignability accept such types when not strict.
    return isNamedType(type) && !isCType(type, context) && resolveNamedType(type, context) == null;
  }

  /**
   * The declaration a named type refers to: a type spec or a type parameter.
   */
  @Nullable
  public static PsiElement resolveNamedType(@Nullable GoType type, @Nullable PsiElement context) {
    GoType unwrapped = GoPsiImplUtil.unwrapGoParType(type);
    if (unwrapped == null) return null;
    // A spec type leads back to the spec that declares it.
    if (unwrapped instanceof GoSpecType) return GoPsiImplUtil.getTypeSpecSafe(unwrapped);
    // A light type parameter is resolved with a null state, so the context is ignored here.
    if (unwrapped instanceof GoLightType.LightTypeParameterType) return unwrapped.resolve((ResolveState)null);
    GoTypeReferenceExpression reference = unwrapped.getTypeReferenceExpression();
    // Anything else resolves only through a written name, so literal types give null.
    return reference != null ? reference.resolve(contextState(context)) : null;
  }

  @Nullable
  public static GoTypeSpec findTypeSpec(@Nullable GoType type, @Nullable PsiElement context, boolean unwrapPointer) {
    // With unwrapPointer, *T and **T both find T's spec. A type parameter definition is dropped by
    // tryCast, so the result is null for it.
    GoType unwrapped = unwrapPointer ? unwrapPointerAndParTypes(type) : GoPsiImplUtil.unwrapGoParType(type);
    return ObjectUtils.tryCast(resolveNamedType(unwrapped, context), GoTypeSpec.class);
  }

  /**
   * The type an alias stands for, followed through chains of aliases; null for a type that is not
   * an alias.
   */
  @Nullable
  public static GoType unwrapAlias(@Nullable GoType type, @Nullable PsiElement context) {
    // Stays null unless at least one alias is followed. unwrapAliasIfNamed relies on this to tell
    // "not an alias" apart from a result.
    GoType result = null;
    GoType current = type;
    Set<PsiElement> visited = new HashSet<>();
    while (current != null) {
      PsiElement resolve = resolveNamedType(current, context);
      // For type A = B; type B = int the loop goes from A to B to int and returns int, because
      // int's spec has no =. visited stops cycles such as type A = B; type B = A after each spec
      // has been followed once.
      if (!(resolve instanceof GoTypeSpec) || !((GoTypeSpec)resolve).isTypeAlias() || !visited.add(resolve)) break;
      current = ((GoTypeSpec)resolve).getSpecType().getType();
      result = current;
    }
    return result;
  }

  @Nullable
  public static GoType unwrapAliasIfNamed(@Nullable GoType type, @Nullable PsiElement context) {
    // Unnamed types come back unchanged, and so does a named type that is not an alias.
    if (!isNamedType(type)) return type;
    GoType unwrapped = unwrapAlias(type, context);
    return unwrapped != null ? unwrapped : type;
  }

  @Contract("null -> null")
  public static GoType unwrapPointerAndParTypes(@Nullable GoType type) {
    GoType result = GoPsiImplUtil.unwrapGoParType(type);
    // Parentheses are removed at every level, so (*(*T)) becomes T.
    while (result instanceof GoPointerType) {
      result = GoPsiImplUtil.unwrapGoParType(((GoPointerType)result).getType());
    }
    return result;
  }

  /**
   * The element type of a variadic parameter's slice type.
   */
  @Nullable
  public static GoType unwrapVariadicArrayOrSliceType(@Nullable GoType type, boolean variadic) {
    // Only for a variadic parameter whose type is a slice element gives the element type; any
    // other type comes back as is.
    if (variadic && type instanceof GoArrayOrSliceType) return ((GoArrayOrSliceType)type).getType();
    return type;
  }

  /**
   * The default type of an untyped constant; any other type unchanged.
   */
  @Contract("null -> null")
  public static GoType getDefaultType(@Nullable GoType type) {
    if (type instanceof GoLightType.LightUntypedType) return ((GoLightType.LightUntypedType)type).getDefaultType();
    return type;
  }

  @NotNull
  public static String getTypeNameOrText(@Nullable GoType type) {
    // A missing type gives the empty string.
    if (type == null) return "";
    GoType unwrapped = GoPsiImplUtil.unwrapGoParType(type);
    if (unwrapped instanceof GoSpecType) {
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(unwrapped);
      if (spec != null && spec.getName() != null) return spec.getName();
    }
    GoTypeReferenceExpression reference = unwrapped != null ? unwrapped.getTypeReferenceExpression() : null;
    // A qualified name gives only its last segment: time.Duration yields Duration.
    if (reference != null) return reference.getIdentifier().getText();
    // Literal types fall back to their source text, such as map[string]int.
    return type.getText();
  }

  /**
   * The range of values of a sized integer type, with int and uint taken as 64-bit (uint64 and
   * uint are capped at Long.MAX_VALUE); null for other types.
   */
  @Nullable
  public static Pair<Long, Long> getIntegerTypeLimits(@Nullable GoType type, @Nullable PsiElement context) {
    // Names arrive normalized, so byte takes uint8's limits and rune takes int32's.
    String name = getBuiltinName(type, context);
    if (name == null) return null;
    switch (name) {
      case "int8": return Pair.create((long)Byte.MIN_VALUE, (long)Byte.MAX_VALUE);
      case "int16": return Pair.create((long)Short.MIN_VALUE, (long)Short.MAX_VALUE);
      case "int32": return Pair.create((long)Integer.MIN_VALUE, (long)Integer.MAX_VALUE);
      case "int":
      // int is taken as 64-bit, with the same range as int64.
      case "int64": return Pair.create(Long.MIN_VALUE, Long.MAX_VALUE);
      case "uint8": return Pair.create(0L, 255L);
      case "uint16": return Pair.create(0L, 65535L);
      case "uint32": return Pair.create(0L, 4294967295L);
      case "uint":
      case "uint64":
      // The uint64 maximum, 18446744073709551615, does not fit in a long, so these report
      // 9223372036854775807 as the upper limit.
      case "uintptr": return Pair.create(0L, Long.MAX_VALUE);
      default: return null;
    }
  }

  @NotNull
  public static GoType getInterfaceIfNull(@Nullable GoType type, @NotNull PsiElement context) {
    // A missing type is replaced by a newly created interface{} element built at the context.
    return type != null ? type : GoElementFactory.createType(context.getProject(), "interface{}", context);
  }

  // ---- type lists ----

  @NotNull
  public static List<GoType> getListOfTypesFromTypeList(@Nullable GoType type) {
    // No result at all is no type, not one empty type.
    if (type instanceof GoLightType.LightVoidType) return Collections.emptyList();
    // A multi-value result splits into its members.
    if (type instanceof GoTypeList) return ((GoTypeList)type).getTypeList();
    if (type instanceof GoInstantiatedType &&
        ((GoInstantiatedType)type).getType() instanceof GoTypeList) {
      GoInstantiatedType instantiated = (GoInstantiatedType)type;
      // Each member is given the list's instantiation through withInstantiation, so type
      // parameters inside the members see the list's type arguments.
      return ContainerUtil.map(((GoTypeList)instantiated.getType()).getTypeList(), t -> t.withInstantiation(instantiated));
    }
    // Any other single type becomes a one-element list, and null becomes an empty list.
    return type != null ? Collections.singletonList(type) : Collections.emptyList();
  }

  /**
   * The types of the expressions, null where one is unknown; a single call with several results
   * gives all its result types.
   */
  @NotNull
  public static List<GoType> getTypesOfExpressions(@NotNull List<? extends GoExpression> expressions) {
    // A single expression may be a call with several results: in x, y := f(), f's GoTypeList is
    // expanded into its members.
    if (expressions.size() == 1) {
      GoType type = expressions.get(0).getGoType(null);
      if (type instanceof GoTypeList) return ((GoTypeList)type).getTypeList();
      // singletonList accepts null, so an unknown type still takes up its position.
      return Collections.singletonList(type);
    }
    List<GoType> result = new ArrayList<>();
    for (GoExpression expression : expressions) {
      // With several expressions each counts as one value, giving one entry per expression, null
      // where a type is unknown.
      result.add(expression.getGoType(null));
    }
    return result;
  }

  // ---- identity ----

  public static boolean identical(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context) {
    // The shortest overload: strict, with struct tags compared.
    return identical(left, right, true, false, context);
  }

  public static boolean identical(@Nullable GoType left, @Nullable GoType right, boolean strict, @Nullable PsiElement context) {
    return identical(left, right, strict, false, context);
  }

  /**
   * Type identity of the Go spec. The documentation-only types of package builtin are identical to
   * anything; unless strict, so are unresolved names and C types.
   */
  public static boolean identical(@Nullable GoType left, @Nullable GoType right, boolean strict, boolean ignoreTags, @Nullable PsiElement context) {
    // A pair met again while it is still being compared, as with type L struct{ next *L }, is read
    // as identical.
    Boolean result = RecursionManager.doPreventingRecursion(Pair.create(left, right), false,
                                                            () -> identicalInner(left, right, strict, ignoreTags, context));
    return result == null || result;
  }

  private static boolean identicalInner(@Nullable GoType left, @Nullable GoType right, boolean strict, boolean ignoreTags,
                                        @Nullable PsiElement context) {
    // Parentheses are dropped first, so (int) and int can compare equal.
    GoType l = GoPsiImplUtil.unwrapGoParType(left);
    GoType r = GoPsiImplUtil.unwrapGoParType(right);
    // Two missing types are identical; one missing type against a present one is not.
    if (l == null || r == null) return l == r;
    if (l == r) return true;
    // Doc-only builtin types match anything even when strict. Unresolved names, C types and
    // unsafe.ArbitraryType match anything only when not strict.
    if (!strict && (isLenient(l, context) || isLenient(r, context)) || isDocOnlyAnyType(l, context) || isDocOnlyAnyType(r, context)) return true;
    if (l instanceof GoLightType.LightVoidType || r instanceof GoLightType.LightVoidType) {
      // The void type of a call without results matches only another void type.
      return l instanceof GoLightType.LightVoidType && r instanceof GoLightType.LightVoidType;
    }
    if (l instanceof GoLightType.LightUntypedType || r instanceof GoLightType.LightUntypedType) {
      // Untyped constants match only the same untyped kind, compared by class: untyped int against
      // int32 is false.
      return l.getClass() == r.getClass();
    }
    // Aliases are unwrapped before the named check, so type MyInt = int is identical to int.
    l = unwrapAliasIfNamed(l, context);
    r = unwrapAliasIfNamed(r, context);
    boolean lNamed = isNamedType(l), rNamed = isNamedType(r);
    if (lNamed || rNamed) {
      // A named type is never identical to an unnamed one: type Ints []int differs from []int.
      if (!lNamed || !rNamed) return false;
      // byte and uint8 can resolve to different builtin specs, so they are matched by their
      // normalized name before the specs are compared.
      if (sameBuiltinIntegerAliases(l, r, context)) return true;
      PsiElement lResolve = resolveNamedType(l, context);
      PsiElement rResolve = resolveNamedType(r, context);
      // Both sides need the same declaration, then the same type arguments position by position.
      // List[int] against List[string] fails.
      if (lResolve == null || rResolve == null || !lResolve.isEquivalentTo(rResolve)) return false;
      List<GoType> lArgs = typeArguments(l);
      List<GoType> rArgs = typeArguments(r);
      return sameTypeLists(lArgs, rArgs, (a, b) -> identical(a, b, strict, ignoreTags, context));
    }
    BiPredicate<GoType, GoType> same = (a, b) -> identical(a, b, strict, ignoreTags, context);
    if (l instanceof GoArrayOrSliceType) {
      if (!(r instanceof GoArrayOrSliceType)) return false;
      GoArrayOrSliceType la = (GoArrayOrSliceType)l, ra = (GoArrayOrSliceType)r;
      // Arrays need equal lengths unless either length is negative; slices skip the length test.
      // Both sides must agree on array versus slice.
      return la.isArray() == ra.isArray() && (!la.isArray() || la.getLength() == ra.getLength() || la.getLength() < 0 || ra.getLength() < 0) &&
             same.test(la.getType(), ra.getType());
    }
    if (l instanceof GoPointerType) return r instanceof GoPointerType && same.test(((GoPointerType)l).getType(), ((GoPointerType)r).getType());
    if (l instanceof GoMapType) {
      return r instanceof GoMapType && same.test(((GoMapType)l).getKeyType(), ((GoMapType)r).getKeyType()) &&
             same.test(((GoMapType)l).getValueType(), ((GoMapType)r).getValueType());
    }
    if (l instanceof GoChannelType) {
      // Direction must match as well as element type: chan int and <-chan int differ.
      return r instanceof GoChannelType && ((GoChannelType)l).getDirection() == ((GoChannelType)r).getDirection() &&
             same.test(((GoChannelType)l).getType(), ((GoChannelType)r).getType());
    }
    if (l instanceof GoFunctionType) {
      return r instanceof GoFunctionType && sameSignatures(((GoFunctionType)l).getSignature(), ((GoFunctionType)r).getSignature(), same);
    }
    if (l instanceof GoStructType) return r instanceof GoStructType && sameStructs((GoStructType)l, (GoStructType)r, ignoreTags, same);
    if (l instanceof GoInterfaceType) return r instanceof GoInterfaceType && sameInterfaces((GoInterfaceType)l, (GoInterfaceType)r, context, same);
    if (l instanceof GoTypeList) return r instanceof GoTypeList && sameTypeLists(((GoTypeList)l).getTypeList(), ((GoTypeList)r).getTypeList(), same);
    // After the structural cases, a C type on either side matches anything.
    if (l instanceof GoCType || r instanceof GoCType) return true;
    // Any remaining pair is compared by its source text.
    return l.textMatches(r);
  }

  private static boolean isLenient(@NotNull GoType type, @Nullable PsiElement context) {
    if (type instanceof GoCType || isCType(type, context)) return true;
    // resolved once for the three checks: each resolve walks the files of the type's package
    PsiElement resolve = resolveNamedType(type, context);
    // Reads as (named and unresolved) or a doc-only builtin or unsafe.ArbitraryType; the C type
    // case returned earlier.
    return isNamedType(type) && resolve == null || isDocOnlyAnyType(resolve) || isArbitraryType(resolve);
  }

  @NotNull
  private static List<GoType> typeArguments(@NotNull GoType type) {
    if (type instanceof GoInstantiatedType) {
      // Instantiated types carry their arguments. Written types read them from their brackets, so
      // Map[string, int] gives [string, int].
      return ((GoInstantiatedType)type).getTypeArgumentList();
    }
    return type.getTypeArguments() != null ? getListOfTypesFromTypeList(type.getTypeArguments().getTypeList()) : Collections.emptyList();
  }

  /**
   * byte and uint8, rune and int32 are the same predeclared types.
   */
  public static boolean sameBuiltinIntegerAliases(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context) {
    String l = getBuiltinName(left, context);
    String r = getBuiltinName(right, context);
    // Only uint8 and int32 have two spellings. Other equal builtin names are left to the ordinary
    // spec comparison.
    return l != null && l.equals(r) && (l.equals("uint8") || l.equals("int32"));
  }

  public static boolean sameTypeLists(@NotNull List<? extends GoType> left, @NotNull List<? extends GoType> right,
                                      @NotNull BiPredicate<GoType, GoType> same) {
    // A length difference fails at once, before any element is compared.
    if (left.size() != right.size()) return false;
    for (int i = 0; i < left.size(); i++) {
      if (!same.test(left.get(i), right.get(i))) return false;
    }
    return true;
  }

  /**
   * Same field sequence: names, embedding, types and (unless ignored) tags.
   */
  public static boolean sameStructs(@NotNull GoStructType left, @NotNull GoStructType right, boolean ignoreTags,
                                    @NotNull BiPredicate<GoType, GoType> same) {
    List<GoFieldDeclaration> l = left.getFieldDeclarationList();
    List<GoFieldDeclaration> r = right.getFieldDeclarationList();
    // Fields are flattened to one entry per name. a, b int becomes two entries, so struct{ a, b
    // int } equals struct{ a int; b int }.
    List<Pair<String, GoFieldDeclaration>> lFields = flattenFields(l);
    List<Pair<String, GoFieldDeclaration>> rFields = flattenFields(r);
    if (lFields.size() != rFields.size()) return false;
    for (int i = 0; i < lFields.size(); i++) {
      GoFieldDeclaration ld = lFields.get(i).second, rd = rFields.get(i).second;
      if (!Objects.equals(lFields.get(i).first, rFields.get(i).first)) return false;
      // An embedded field and a named field with the same name differ.
      if ((ld.getAnonymousFieldDefinition() != null) != (rd.getAnonymousFieldDefinition() != null)) return false;
      if (!same.test(fieldType(ld), fieldType(rd))) return false;
      if (!ignoreTags) {
        // A missing tag compares as empty text. Tags compare by raw source text, so a back-quoted
        // tag and its double-quoted spelling differ.
        String lTag = ld.getTag() != null ? ld.getTag().getText() : "";
        String rTag = rd.getTag() != null ? rd.getTag().getText() : "";
        if (!lTag.equals(rTag)) return false;
      }
    }
    return true;
  }

  @Nullable
  private static GoType fieldType(@NotNull GoFieldDeclaration declaration) {
    GoType type = declaration.getType();
    // A named field keeps its type on the declaration; an embedded field's type comes from its
    // anonymous definition.
    return type != null || declaration.getAnonymousFieldDefinition() == null ? type : declaration.getAnonymousFieldDefinition().getType();
  }

  @NotNull
  private static List<Pair<String, GoFieldDeclaration>> flattenFields(@NotNull List<GoFieldDeclaration> declarations) {
    List<Pair<String, GoFieldDeclaration>> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : declarations) {
      if (declaration.getAnonymousFieldDefinition() != null) {
        // Within a declaration, the embedded field's name comes before any named fields.
        result.add(Pair.create(declaration.getAnonymousFieldDefinition().getName(), declaration));
      }
      for (GoFieldDefinition definition : declaration.getFieldDefinitionList()) {
        result.add(Pair.create(definition.getName(), declaration));
      }
    }
    return result;
  }

  /**
   * Same parameter and result types in order, with the same variadic-ness; names do not matter.
   */
  public static boolean sameSignatures(@Nullable GoSignature left, @Nullable GoSignature right, @NotNull BiPredicate<GoType, GoType> same) {
    // Two missing signatures match; one missing does not.
    if (left == null || right == null) return left == right;
    if (left.getParameters().isVariadic() != right.getParameters().isVariadic()) return false;
    if (!sameTypeLists(parameterTypes(left.getParameters()), parameterTypes(right.getParameters()), same)) return false;
    return sameTypeLists(resultTypes(left), resultTypes(right), same);
  }

  @NotNull
  private static List<GoType> parameterTypes(@Nullable GoParameters parameters) {
    List<GoType> result = new ArrayList<>();
    if (parameters == null) return result;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      GoType type = declaration.getType();
      // A declaration writes its type once for all its names, so a, b int yields int twice. An
      // unnamed parameter such as func(int) counts once.
      int count = Math.max(1, declaration.getParamDefinitionList().size());
      for (int i = 0; i < count; i++) result.add(type);
    }
    return result;
  }

  @NotNull
  private static List<GoType> resultTypes(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    if (result == null) return Collections.emptyList();
    // A single unparenthesized result type; otherwise the parenthesized result list is read like
    // parameters, names expanded.
    if (result.getType() != null) return Collections.singletonList(result.getType());
    return parameterTypes(result.getParameters());
  }

  /**
   * Same method sets (by name and signature) and the same type terms.
   */
  public static boolean sameInterfaces(@NotNull GoInterfaceType left, @NotNull GoInterfaceType right, @Nullable PsiElement context,
                                       @NotNull BiPredicate<GoType, GoType> same) {
    // Each interface is reduced to one method per name, the first found, so a repeated name counts
    // once.
    Map<String, GoNamedSignatureOwner> l = methodsByName(left.getAllMethods());
    Map<String, GoNamedSignatureOwner> r = methodsByName(right.getAllMethods());
    // The name sets must be equal, so a method present on only one side fails.
    if (!l.keySet().equals(r.keySet())) return false;
    for (Map.Entry<String, GoNamedSignatureOwner> entry : l.entrySet()) {
      if (!sameSignatures(entry.getValue().getSignature(), r.get(entry.getKey()).getSignature(), same)) return false;
    }
    return left.getConstraintElemList().size() == right.getConstraintElemList().size();
  }

  @NotNull
  private static Map<String, GoNamedSignatureOwner> methodsByName(@NotNull List<? extends GoNamedSignatureOwner> methods) {
    Map<String, GoNamedSignatureOwner> result = new LinkedHashMap<>();
    for (GoNamedSignatureOwner method : methods) {
      String name = method.getName();
      // Methods without a name are dropped, and the first of a repeated name wins.
      if (name != null) result.putIfAbsent(name, method);
    }
    return result;
  }

  public static boolean areSignaturesIdentical(@NotNull GoNamedSignatureOwner left, @NotNull GoNamedSignatureOwner right, boolean strict) {
    // The left method serves as resolve context for both sides' types.
    return sameSignatures(left.getSignature(), right.getSignature(), (a, b) -> identical(a, b, strict, left));
  }

  public static boolean areSignaturesIdentical(@Nullable GoSignature left, @Nullable GoSignature right, boolean strict) {
    return sameSignatures(left, right, (a, b) -> identical(a, b, strict, left));
  }

  /**
   * Whether two declared types are written alike, for merging declarations.
   */
  public static boolean equalTypes(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context, boolean strict) {
    // Two missing types count as equal; one missing does not.
    if (left == null || right == null) return left == right;
    return identical(left, right, strict, context);
  }

  // ---- method sets and interfaces ----

  /**
   * The method set of a type: declared methods of a named type (value receivers only, unless the
   * type is a pointer), promoted methods of embedded fields, and the methods of an interface. A
   * name promoted more than once at its shallowest depth is ambiguous and in no method set.
   */
  @NotNull
  public static List<GoNamedSignatureOwner> getMethodSet(@Nullable GoType type, @Nullable PsiElement context) {
    List<GoNamedSignatureOwner> result = new ArrayList<>();
    for (List<SelectedMethod> selected : selectMethods(type, context).values()) {
      // Ambiguous names and pointer-receiver methods selected on a value drop out. For type T with
      // func (t *T) M(), the set of T lacks M and the set of *T holds it.
      if (selected.size() == 1 && selected.get(0).inMethodSet) result.add(selected.get(0).method);
    }
    return result;
  }

  /** A method that a name selects on a type, and whether it is in the type's method set (not when its receiver is a pointer and the type's is not). */
  private static final class SelectedMethod {
    @NotNull final GoNamedSignatureOwner method;
    /**
     * False only for a declared method whose pointer receiver was reached without a pointer.
     * Interface methods are always added with true.
     */
    final boolean inMethodSet;

    SelectedMethod(@NotNull GoNamedSignatureOwner method, boolean inMethodSet) {
      this.method = method;
      this.inMethodSet = inMethodSet;
    }
  }

  /**
   * The methods that each name selects on the type, searched as Go searches a selector: depth by
   * depth through the embedded fields, a name taken at the shallowest depth where it is found,
   * with every method found for it there (more than one: ambiguous), in the order found.
   */
  @NotNull
  private static Map<String, List<SelectedMethod>> selectMethods(@Nullable GoType type, @Nullable PsiElement context) {
    Map<String, List<SelectedMethod>> result = new LinkedHashMap<>();
    // One ResolveState is made for the whole walk.
    ResolveState state = contextState(context);
    // Specs handled at shallower depths. Each depth collects its own specs separately and merges
    // them only after the depth ends, so a spec met twice within one depth is searched both times.
    Set<PsiElement> visited = new HashSet<>();
    // the types of one depth, each with whether it is reached through a pointer
    List<Pair<GoType, Boolean>> depth = Collections.singletonList(Pair.create(type, false));
    while (!depth.isEmpty()) {
      Map<String, List<SelectedMethod>> found = new LinkedHashMap<>();
      List<Pair<GoType, Boolean>> next = new ArrayList<>();
      Set<PsiElement> specs = new HashSet<>();
      for (Pair<GoType, Boolean> entry : depth) {
        GoType unwrapped = GoPsiImplUtil.unwrapGoParType(entry.first);
        boolean pointer = entry.second;
        if (unwrapped instanceof GoPointerType) {
          // A pointer met where a pointer was already followed yields no methods.
          if (pointer) continue;
          unwrapped = GoPsiImplUtil.unwrapGoParType(((GoPointerType)unwrapped).getType());
          pointer = true;
          // A pointer is unwrapped once. A pointer to a pointer, or a pointer to nothing, yields
          // no methods.
          if (unwrapped == null || unwrapped instanceof GoPointerType) continue;
        }
        if (unwrapped == null) continue;
        GoType underlying = unwrapped.getUnderlyingType(state);
        // A name declared twice for one type (in files for other platforms, or by two embedded interfaces) is one method.
        Map<String, SelectedMethod> own = new LinkedHashMap<>();
        if (underlying instanceof GoInterfaceType) {
          // Interface methods have no receiver, so they are in the method set however the
          // interface is reached.
          for (GoMethodSpec method : ((GoInterfaceType)underlying).getAllMethods()) addSelected(own, method, true);
        }
        else {
          // Aliases are unwrapped, so type A = T finds T's declared methods.
          PsiElement resolve = resolveNamedType(unwrapAliasIfNamed(unwrapped, context), context);
          if (resolve instanceof GoTypeSpec) {
            // a type met at a shallower depth hides itself here; met twice at this depth, its methods are ambiguous
            if (visited.contains(resolve)) continue;
            specs.add(resolve);
            for (GoMethodDeclaration method : ((GoTypeSpec)resolve).getMethods()) {
              GoType receiverType = GoPsiImplUtil.unwrapGoParType(method.getReceiverType());
              // A pointer receiver counts only when the type was reached through a pointer. For T
              // with func (*T) M(), T gets M with false and *T with true; value receivers get true
              // in both.
              addSelected(own, method, pointer || !(receiverType instanceof GoPointerType));
            }
          }
          if (underlying instanceof GoStructType) {
            for (GoFieldDeclaration declaration : ((GoStructType)underlying).getFieldDeclarationList()) {
              if (declaration.getAnonymousFieldDefinition() == null) continue;
              GoType embedded = declaration.getAnonymousFieldDefinition().getType();
              boolean embeddedPointer = GoPsiImplUtil.unwrapGoParType(embedded) instanceof GoPointerType;
              // An embedded *E is queued as E reached through a pointer. The flag also passes down
              // from an outer pointer, so E embedded in a struct reached as *S gets its
              // pointer-receiver methods counted.
              next.add(Pair.create(embeddedPointer ? GoPsiImplUtil.unwrapPointerIfNeeded(embedded) : embedded, pointer || embeddedPointer));
            }
          }
        }
        // This type's methods join those found for other types at the same depth. Two types giving
        // one name make the name ambiguous.
        own.forEach((name, method) -> found.computeIfAbsent(name, k -> new ArrayList<>()).add(method));
      }
      visited.addAll(specs);
      // A name found at a shallower depth hides those found deeper.
      found.forEach(result::putIfAbsent);
      // The walk ends when a depth queues no embedded types. visited also ends embedding cycles
      // such as struct S { *S }, because S is skipped at the second depth.
      depth = next;
    }
    return result;
  }

  private static void addSelected(@NotNull Map<String, SelectedMethod> own, @NotNull GoNamedSignatureOwner method, boolean inMethodSet) {
    String name = method.getName();
    // Within one type the first method per name wins, so a name declared twice for a type is one
    // selection.
    if (name != null) own.putIfAbsent(name, new SelectedMethod(method, inMethodSet));
  }

  public static boolean isImplementsInterface(@NotNull GoType interfaceType, @Nullable GoType type, boolean strict, @Nullable PsiElement context) {
    // Passes true for ownMethodSetOnly: only the type's own method set counts.
    return isImplementsInterface(interfaceType, type, strict, true, context);
  }

  /**
   * Whether the type's method set holds every method of the interface with an identical
   * signature. Without {@code ownMethodSetOnly}, methods with pointer receivers count too (the
   * method set of *T).
   */
  public static boolean isImplementsInterface(@NotNull GoType interfaceType, @Nullable GoType type, boolean strict,
                                              boolean ownMethodSetOnly, @Nullable PsiElement context) {
    return !(checkImplementsInterface(interfaceType, type, strict, ownMethodSetOnly, context) instanceof GoTypesNotCompatible);
  }

  /**
   * As {@link #isImplementsInterface}, with what fails: an unexported method of the interface's
   * package that a type of another package can't have; else the methods missing, all of them in
   * the interface's order; else, for the first method of the interface that fails, the methods
   * promoted twice at one depth, a method with a pointer receiver that a value lacks, or a method
   * whose signature differs.
   */
  @NotNull
  private static GoTypeCheckResult checkImplementsInterface(@NotNull GoType interfaceType, @Nullable GoType type, boolean strict,
                                                            boolean ownMethodSetOnly, @Nullable PsiElement context) {
    // An unknown type passes unless strict.
    if (type == null) return GoTypeCheckResult.of(!strict);
    ResolveState state = contextState(context);
    GoType iface = interfaceType.getUnderlyingType(state);
    // If the first argument does not reduce to an interface, the answer is simply !strict.
    if (!(iface instanceof GoInterfaceType)) return GoTypeCheckResult.of(!strict);
    // Unresolved names, C types, unsafe.ArbitraryType and untyped constants pass when not strict.
    if (!strict && (isLenient(type, context) || type instanceof GoLightType.LightUntypedType)) return GoTypeCheckResult.of(true);
    List<GoMethodSpec> required = ((GoInterfaceType)iface).getAllMethods();
    // Nothing is required, so every type implements an interface without methods, including
    // constraints such as interface{ ~int }.
    if (required.isEmpty()) return GoTypeCheckResult.of(true);
    // Without ownMethodSetOnly a value type T is checked as *T, so pointer-receiver methods count.
    // Pointers and interfaces are checked as they are.
    GoType checked = !ownMethodSetOnly && !(GoPsiImplUtil.unwrapGoParType(type) instanceof GoPointerType) && !isInterface(type, context)
                     ? new GoLightType.LightPointerType(type) : type;
    Map<String, List<SelectedMethod>> available = selectMethods(checked, context);
    List<GoMethodSpec> missing = new ArrayList<>();
    GoTypeCheckResult problem = null;
    // Required methods are visited in the interface's order, so missing methods are reported in
    // that order.
    for (GoMethodSpec method : required) {
      List<SelectedMethod> selected = available.get(method.getName());
      // The selected method, or the type's own spec when nothing is selected, is what the package
      // check compares with.
      PsiElement home = selected != null ? selected.get(0).method : findTypeSpec(type, context, true);
      if (home != null && GoPsiUtil.isUnexportedAndFromOtherPackage(method, home)) {
        // Returned at once, ahead of any missing method or other problem found so far.
        return new GoInterfaceWithNonExportedMethodInDifferentPackage();
      }
      if (selected == null) {
        missing.add(method);
      }
      else if (problem == null) {
        GoNamedSignatureOwner implemented = selected.get(0).method;
        if (selected.size() > 1) {
          problem = new GoAmbiguousMethods(ContainerUtil.map(selected, s -> s.method));
        }
        else if (!selected.get(0).inMethodSet) {
          // The cast holds, because only declared methods from a type spec are ever added with
          // inMethodSet false.
          problem = new GoCannotUsePointerReceiverMethod((GoMethodDeclaration)implemented);
        }
        else if (!sameSignatures(method.getSignature(), implemented.getSignature(), (a, b) -> identical(a, b, strict, context))) {
          // A method selected from an interface is not a GoMethodDeclaration, so a mismatch there
          // gets the plain incompatibility result.
          problem = implemented instanceof GoMethodDeclaration ? new GoSignatureDiffers(method, (GoMethodDeclaration)implemented)
                                                               : new GoTypesNotCompatible();
        }
      }
    }
    // Missing methods take precedence over the single problem kept; with neither, the result is
    // success.
    return !missing.isEmpty() ? new GoMethodsMissing(missing) : problem != null ? problem : GoTypeCheckResult.of(true);
  }

  // ---- assignability ----

  public static boolean isAssignable(@NotNull GoType left, @Nullable GoTypeOwner rightOwner, @Nullable GoType right, boolean strict) {
    // The right-hand owner doubles as the resolve context.
    return isAssignable(left, rightOwner, right, rightOwner, strict);
  }

  public static boolean isAssignable(@NotNull GoType left, @Nullable GoTypeOwner rightOwner, @Nullable GoType right,
                                     @Nullable PsiElement context, boolean strict) {
    return !(checkAssignable(left, rightOwner, right, context, strict) instanceof GoTypesNotCompatible);
  }

  @NotNull
  public static GoTypeCheckResult checkAssignable(@NotNull GoType left, @NotNull GoTypeOwner rightOwner, boolean strict) {
    // The right type is taken from the owner itself, computed with a null context.
    return checkAssignable(left, rightOwner, rightOwner.getGoType(null), rightOwner, strict);
  }

  @NotNull
  public static GoTypeCheckResult checkAssignable(@NotNull GoType left, @Nullable GoTypeOwner rightOwner, @Nullable GoType right, boolean strict) {
    return checkAssignable(left, rightOwner, right, rightOwner, strict);
  }

  /**
   * Assignability of the Go spec: identical types; identical underlying types when one side is
   * unnamed; interface implementation; bidirectional channels to directed ones; nil to nillable
   * types; untyped constants to types of their kind.
   */
  @NotNull
  public static GoTypeCheckResult checkAssignable(@NotNull GoType left, @Nullable GoTypeOwner rightOwner, @Nullable GoType right,
                                                  @Nullable PsiElement context, boolean strict) {
    // nil is checked on the owner before any type is looked at. nil passes for a map or a pointer,
    // and gives GoCannotBeNil for int.
    if (rightOwner != null && GoExpressionUtil.isNil(rightOwner)) {
      return isAllowedComparingToNil(left, context) || !strict && isLenient(left, context) ? GoTypeCheckResult.of(true) : new GoCannotBeNil();
    }
    // An unknown right type passes unless strict.
    if (right == null) return GoTypeCheckResult.of(!strict);
    ResolveState state = contextState(context);
    // When not strict, lenient types on either side pass before any real comparison.
    if (!strict && (isLenient(left, context) || isLenient(right, context))) return GoTypeCheckResult.of(true);
    if (right instanceof GoLightType.LightUntypedType) {
      // Untyped constants skip the identity test: first the kind must fit, so an untyped string
      // fits only string types, then the value must fit.
      if (!isUntypedAssignable(left, (GoLightType.LightUntypedType)right, context)) return GoTypeCheckResult.of(false);
      // An untyped constant must also be one that the type can hold: 300 is no byte, -1 no uint.
      return rightOwner instanceof GoExpression && ((GoExpression)rightOwner).isConstant() && !isInterface(left, context) &&
             GoInvalidExpressionConversionInspection.isRepresentable(rightOwner, right, left, strict) == ThreeState.NO
             ? new GoNotRepresentable() : GoTypeCheckResult.of(true);
    }
    // Identity is tested strictly even when the caller is not strict, because leniency was already
    // handled above.
    if (identical(left, right, true, context)) return GoTypeCheckResult.of(true);
    GoType leftUnderlying = left.getUnderlyingType(state);
    GoType rightUnderlying = right.getUnderlyingType(state);
    // An interface on the left means implementation, not identity. The result is returned either
    // way.
    if (leftUnderlying instanceof GoInterfaceType) {
      GoTypeCheckResult result = checkImplementsInterface(leftUnderlying, right, strict, true, context);
      // Failures of the does-not-implement kind are filled with both types so they can be
      // reported.
      if (result instanceof GoDoesNotImplementInterface) {
        ((GoDoesNotImplementInterface)result).setInterfaceType(left);
        ((GoDoesNotImplementInterface)result).setType(right);
      }
      return result;
    }
    // Identical underlying types are enough when at least one side is unnamed. []int assigns to
    // type Ints []int, but type A int does not assign to type B int.
    if ((!isNamedType(left) || !isNamedType(right)) && identical(leftUnderlying, rightUnderlying, true, context)) {
      return GoTypeCheckResult.of(true);
    }
    // A bidirectional channel assigns to a directed one with an identical element type when either
    // side is unnamed, as chan int to <-chan int.
    if (leftUnderlying instanceof GoChannelType && rightUnderlying instanceof GoChannelType &&
        ((GoChannelType)rightUnderlying).getDirection() == GoPsiImplUtil.ChannelDirection.BIDIRECTIONAL &&
        (!isNamedType(left) || !isNamedType(right)) &&
        identical(((GoChannelType)leftUnderlying).getType(), ((GoChannelType)rightUnderlying).getType(), true, context)) {
      return GoTypeCheckResult.of(true);
    }
    return GoTypeCheckResult.of(false);
  }

  private static boolean isUntypedAssignable(@NotNull GoType left, @NotNull GoLightType.LightUntypedType right, @Nullable PsiElement context) {
    // To an interface, an untyped constant assigns only if the interface has no methods, as with
    // interface{} or any.
    if (isInterface(left, context)) {
      GoType underlying = left.getUnderlyingType(contextState(context));
      return underlying instanceof GoInterfaceType && ((GoInterfaceType)underlying).getAllMethods().isEmpty();
    }
    // Untyped booleans and strings need a type of their own kind, including type parameters whose
    // terms all match.
    if (right instanceof GoLightType.LightUntypedBoolType) return isBoolean(left, context);
    if (right instanceof GoLightType.LightUntypedStringType) return isString(left, context);
    if (right instanceof GoLightType.LightUntypedComplexType || right instanceof GoLightType.LightUntypedFloatType) {
      // A float or complex constant may still be representable by an integer type (1.0), which the
      // constant checks decide; here any numeric type is accepted.
      return isNumericType(left, context);
    }
    // Integer and rune constants accept any numeric type here; whether the value fits is decided
    // by the representability step in checkAssignable.
    return isNumericType(left, context);
  }

  // ---- lookups by name ----

  /**
   * The named type declared as {@code name} in the package with the import path (any package when
   * null).
   */
  @Nullable
  public static GoType findType(@NotNull Project project, @Nullable String importPath, @NotNull String name) {
    // Searches every scope of the project. With a null path the first spec the index returns wins;
    // otherwise the first whose file has the given import path.
    for (GoTypeSpec spec : GoTypesIndex.find(name, project, GlobalSearchScope.allScope(project), null)) {
      PsiFile file = spec.getContainingFile();
      if (importPath == null || file instanceof GoFile && importPath.equals(((GoFile)file).getImportPath(false))) return spec.getSpecType();
    }
    return null;
  }

  /**
   * The interface type declared as {@code type name interface {...}} in the scope.
   */
  @Nullable
  public static GoInterfaceType findInterface(@NotNull Project project, @NotNull GlobalSearchScope scope, @NotNull String name) {
    for (GoTypeSpec spec : GoTypesIndex.find(name, project, scope, null)) {
      GoSpecType specType = spec.getSpecType();
      // Only a spec whose written type is interface{...} counts. type R io.Reader does not, since
      // its written type is a name; the first match in index order wins.
      GoType type = specType != null ? specType.getType() : null;
      if (type instanceof GoInterfaceType) return (GoInterfaceType)type;
    }
    return null;
  }

  /**
   * Whether the type (through pointers) names the type {@code typeName} of the package with the
   * given import path.
   */
  public static boolean isKnownType(@Nullable GoType type, @Nullable PsiFile context, @NotNull String importPath, @NotNull String typeName,
                                    boolean allowPointer) {
    // With allowPointer, *T and **T are accepted as well as T.
    GoType unwrapped = allowPointer ? unwrapPointerAndParTypes(type) : GoPsiImplUtil.unwrapGoParType(type);
    PsiElement resolve = resolveNamedType(unwrapped, context);
    if (!(resolve instanceof GoTypeSpec) || !typeName.equals(((GoTypeSpec)resolve).getName())) return false;
    PsiFile file = resolve.getContainingFile();
    // The type name and the package import path of the declaring file must both match.
    return file instanceof GoFile && importPath.equals(((GoFile)file).getImportPath(false));
  }

  // ---- expected types ----

  /**
   * The types an expression is expected to have where it stands: a parameter of a call, a result
   * of a return, the left side of an assignment or declaration, the value assigned to a target
   * of an assignment, an element of a composite literal, or the element type of a channel send.
   */
  @NotNull
  public static GoExpectedTypes getExpectedTypes(@NotNull GoExpression expression) {
    PsiElement parent = expression.getParent();
    if (parent instanceof GoArgumentList && parent.getParent() instanceof GoCallLikeExpr) {
      GoCallLikeExpr call = (GoCallLikeExpr)parent.getParent();
      GoSignature signature = call.resolveSignature();
      if (signature == null) return GoExpectedTypes.EMPTY;
      // indexOf gives -1 when the expression is not directly in the argument list, and that case
      // ends in EMPTY below.
      int index = ((GoArgumentList)parent).getExpressionList().indexOf(expression);
      // The source of copy may also be a string.
      if (index == 1 && call instanceof GoCallExpr && GoPsiUtil.isBuiltinFunctionCall((GoCallExpr)call, "copy")) {
        return GoExpectedTypes.create(new GoTypedSliceExpectedType(), new GoStringLikeExpectedType());
      }
      GoParameters parameters = signature.getParameters();
      // Parameter types are expanded per name: a, b int, xs ...string gives three entries.
      List<GoType> types = parameterTypes(parameters);
      if (types.isEmpty() || index < 0) return GoExpectedTypes.EMPTY;
      // For f(a int, xs ...string) the types are [int, xs's type]. Argument index 3 is at or past
      // the last position, so it counts as variadic.
      boolean variadic = parameters.isVariadic() && index >= types.size() - 1;
      // The index is clamped to the last type, so index 3 above uses xs's type. Extra arguments to
      // a non-variadic function also take the last type.
      GoType type = types.get(Math.min(index, types.size() - 1));
      if (type == null) return GoExpectedTypes.EMPTY;
      if (signature instanceof GoInstantiatedSignature) {
        // For a generic call, the parameter type is rebound to the call's instantiation.
        type = type.withInstantiation((GoInstantiatedSignature)signature);
      }
      return GoExpectedTypes.create(type, variadic);
    }
    if (parent instanceof GoReturnStatement) {
      // The nearest enclosing function literal or function or method declaration owns the return.
      GoSignatureOwner owner = PsiTreeUtil.getParentOfType(parent, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class);
      GoSignature signature = owner != null ? owner.getSignature() : null;
      if (signature == null) return GoExpectedTypes.EMPTY;
      List<GoType> results = resultTypes(signature);
      int index = ((GoReturnStatement)parent).getExpressionList().indexOf(expression);
      // Each returned value takes the result at its own position; values past the last result get
      // nothing.
      GoType type = index >= 0 && index < results.size() ? results.get(index) : null;
      return type != null ? GoExpectedTypes.create(type) : GoExpectedTypes.EMPTY;
    }
    if (parent instanceof GoAssignmentStatement) {
      GoAssignmentStatement assignment = (GoAssignmentStatement)parent;
      int index = assignment.getExpressionList().indexOf(expression);
      GoLeftHandExprList left = assignment.getLeftHandExprList();
      // In a, b = x, y the value y expects the type of target b.
      GoExpression target = index >= 0 ? GoPsiUtil.getByIndex(left.getExpressionList(), index) : null;
      GoType type = target != null ? target.getGoType(null) : null;
      return type != null ? GoExpectedTypes.create(type) : GoExpectedTypes.EMPTY;
    }
    if (parent instanceof GoLeftHandExprList && parent.getParent() instanceof GoAssignmentStatement) {
      // A target of an assignment is to hold the value assigned to it.
      List<GoType> values = getTypesOfExpressions(((GoAssignmentStatement)parent.getParent()).getExpressionList());
      // Goes through getTypesOfExpressions, so in a, b = f() the target b expects f's second
      // result.
      GoType type = GoPsiUtil.getByIndex(values, ((GoLeftHandExprList)parent).getExpressionList().indexOf(expression));
      return type != null ? GoExpectedTypes.create(type) : GoExpectedTypes.EMPTY;
    }
    // Only a declaration with an explicit type gives an expectation, as in var x int = v.
    if (parent instanceof GoVarSpec && ((GoVarSpec)parent).getType() != null) {
      return GoExpectedTypes.create(((GoVarSpec)parent).getType());
    }
    // Only the sent value gets an expectation, not the channel: in ch <- v, v expects ch's element
    // type.
    if (parent instanceof GoSendStatement && expression.equals(((GoSendStatement)parent).getSendExpression())) {
      GoExpression channel = ContainerUtil.getFirstItem(((GoSendStatement)parent).getExpressionList());
      GoType channelType = channel != null ? channel.getGoUnderlyingType(null) : null;
      GoType element = channelType instanceof GoChannelType ? ((GoChannelType)channelType).getType() : null;
      return element != null ? GoExpectedTypes.create(element) : GoExpectedTypes.EMPTY;
    }
    // A value inside a composite literal element.
    if (parent instanceof GoValue) {
      GoType type = getExpectedValueType(expression);
      return type != null ? GoExpectedTypes.create(type) : GoExpectedTypes.EMPTY;
    }
    return GoExpectedTypes.EMPTY;
  }

  /**
   * The type a value inside a composite literal must have: the field type for a keyed struct
   * element or the n-th field, the element type of an array or slice, the value type of a map.
   */
  @Nullable
  public static GoType getExpectedValueType(@NotNull PsiElement value) {
    // The nearest GoElement, counting the value itself, since the search is not strict.
    GoElement element = PsiTreeUtil.getParentOfType(value, GoElement.class, false);
    GoLiteralValue literalValue = element != null ? ObjectUtils.tryCast(element.getParent(), GoLiteralValue.class) : null;
    if (literalValue == null) return null;
    GoType literalType = GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(literalValue);
    // Arrays and slices give their element type, and maps give their value type.
    if (literalType instanceof GoArrayOrSliceType) return ((GoArrayOrSliceType)literalType).getType();
    if (literalType instanceof GoMapType) return ((GoMapType)literalType).getValueType();
    if (literalType instanceof GoStructType) {
      GoKey key = element.getKey();
      String fieldName = key != null && key.getFieldName() != null ? key.getFieldName().getText() : null;
      List<GoNamedElement> fields = ((GoStructType)literalType).getFieldDefinitions();
      // A keyed element is matched by field name, an unkeyed one by position: in Point{1, 2} the 2
      // expects the second field's type.
      GoNamedElement field = fieldName != null ? ContainerUtil.find(fields, f -> fieldName.equals(f.getName()))
                                               : GoPsiUtil.getByIndex(fields, literalValue.getElementList().indexOf(element));
      return field != null ? field.getGoType(null) : null;
    }
    return null;
  }

  @Nullable
  public static GoType getExpectedValueType(@NotNull GoCompositeLit compositeLit) {
    return getExpectedValueType((PsiElement)compositeLit);
  }

  /**
   * The signature of the called function value, for calls that do not name a declaration.
   */
  @Nullable
  public static GoSignature getSignatureFromFunctionType(@NotNull GoCallLikeExpr call) {
    // The called expression's own type, such as a variable holding a func value. Its underlying
    // function type supplies the signature, so a value of type Handler func(int) works too.
    GoType type = call.getExpression().getGoType(null);
    GoType underlying = type != null ? type.getUnderlyingType(GoPsiImplUtil.createContextOnElement(call)) : null;
    return underlying instanceof GoFunctionType ? ((GoFunctionType)underlying).getSignature() : null;
  }
}
