/*
 * Estimates byte sizes, alignments and field offsets of Go types for a target word size and
 * maximum alignment. forTarget picks the pair for a compiler and architecture. sizeOf and alignOf
 * then walk a type's underlying form, recursing into array elements and struct fields. Each call
 * gets its own visited set, which stops cycles. offsetsOf lays fields out in order using alignOf
 * and sizeOf, and sizeOfInner reuses it to size structs.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.util.GoTargetSystem;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSizes {
  public final long wordSize;
  public final long maxAlign;

  public GoSizes(long wordSize, long maxAlign) {
    this.wordSize = wordSize;
    this.maxAlign = maxAlign;
  }

  /**
   * gccgo is matched first, so gccgo on arm yields 4 and 8, while other compilers on arm fall to
   * go_4_4 and yield 4 and 4. gccgo on m68k gets a max alignment of 2, and an arch matching no set
   * yields 8 and 8.
   */
  @NotNull
  public static GoSizes forTarget(@NotNull GoTargetSystem targetSystem) {
    if ("gccgo".equals(targetSystem.compiler)) {
      if ("m68k".equals(targetSystem.arch)) return new GoSizes(4, 2);
      if ("386".equals(targetSystem.arch)) return new GoSizes(4, 4);
      if (Lazy.gccgo_4_8.contains(targetSystem.arch)) return new GoSizes(4, 8);
      if (Lazy.gccgo_8_8.contains(targetSystem.arch)) return new GoSizes(8, 8);
    }
    if ("amd64p32".equals(targetSystem.arch)) return new GoSizes(4, 8);
    if (Lazy.go_4_4.contains(targetSystem.arch)) return new GoSizes(4, 4);
    return new GoSizes(8, 8);
  }

  public long alignOf(@NotNull GoType type, @Nullable PsiElement context) {
    return alignOfInner(type, new HashSet<GoType>(), context);
  }

  private long alignOfInner(@NotNull GoType type, @NotNull Set<GoType> visitedTypes, @Nullable PsiElement context) {
    // A type seen again in this walk counts as alignment 1, which ends recursion through
    // self-referencing types.
    if (!visitedTypes.add(type)) {
      return 1;
    }
    GoType underlyingType = type.getUnderlyingType(context);
    if (underlyingType instanceof GoArrayOrSliceType) {
      if (((GoArrayOrSliceType)underlyingType).isArray()) {
        GoType elementType = ((GoArrayOrSliceType)underlyingType).getType();
        return alignOfInner(elementType, visitedTypes, context);
      }
      else {
        // Slices align as one word.
        return wordSize;
      }
    }
    if (underlyingType instanceof GoStructType) {
      ResolveState resolveState = GoPsiImplUtil.createContextOnElement(context);
      // Starting at 1 means a struct with no typed fields aligns to 1; otherwise the struct aligns
      // to its strictest field.
      long max = 1;
      for (GoNamedElement definition : ((GoStructType)underlyingType).getFieldDefinitions()) {
        GoType fieldType = definition.getGoType(resolveState);
        if (fieldType != null) max = Math.max(max, alignOfInner(fieldType, visitedTypes, context));
      }
      return max;
    }
    if (underlyingType instanceof GoInterfaceType || GoTypeUtil.isString(type, context)) {
      return wordSize;
    }
    // Other types align to their own size capped at maxAlign. A complex value aligns like one of
    // its two halves, so complex128 gives 16 / 2 = 8.
    long align = sizeOf(type, context);
    if (align < 1) return 1;
    if (GoTypeUtil.isComplexType(type, context)) {
      align = align / 2;
    }
    return Math.min(align, maxAlign);
  }

  public long[] offsetsOf(@NotNull List<GoNamedElement> elements, @Nullable PsiElement context) {
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(context);
    long offset = 0;
    long[] offsets = new long[elements.size()];
    for (int i = 0; i < elements.size(); i++) {
      GoNamedElement element = elements.get(i);
      GoType type = element.getGoType(resolveState);
      // A field of unknown type is placed at the current offset and takes no space.
      if (type == null) {
        offsets[i] = offset;
        continue;
      }
      // With maxAlign 8, an int8 then an int64 gives offsets 0 and align(1, 8) = 8.
      offset = align(offset, alignOf(type, context));
      offsets[i] = offset;
      offset += sizeOf(type, context);
    }
    return offsets;
  }

  /**
   * Returns the size in bytes of values of the given type.
   */
  public long sizeOf(@NotNull GoType type, @Nullable PsiElement context) {
    return sizeOfInner(type, new HashSet<GoType>(), context);
  }

  /**
   * True only when the underlying basic type is named in basicTypeSizes; string, and names absent
   * from the table such as int, give false.
   */
  public boolean isBasicTypeWithFixedSize(@NotNull GoType type, @Nullable PsiElement context) {
    type = type.getUnderlyingType(context);
    return GoTypeUtil.isBasicType(type, context) && Lazy.basicTypeSizes.containsKey(GoTypeUtil.getTypeNameOrText(type));
  }

  private long sizeOfInner(@NotNull GoType type, @NotNull Set<GoType> visitedTypes, @Nullable PsiElement context) {
    // A revisited type counts as one word, ending recursion through cycles.
    if (!visitedTypes.add(type)) {
      return wordSize;
    }

    GoType underlyingType = type.getUnderlyingType(context);

    if (GoTypeUtil.isBasicType(underlyingType, context)) {
      if (GoTypeUtil.isString(underlyingType, context)) {
        return wordSize * 2L;
      }
      else {
        String typeName = GoTypeUtil.getTypeNameOrText(underlyingType);
        Integer size = Lazy.basicTypeSizes.get(typeName);
        // A basic name missing from the table, such as int, falls through the checks below and
        // ends up as one word.
        if (size != null) return size;
      }
    }
    if (type instanceof GoArrayOrSliceType) {
      if (((GoArrayOrSliceType)type).isArray()) {
        int length = ((GoArrayOrSliceType)type).getLength();
        // Every element but the last is padded to the element alignment: size 5, alignment 4 and
        // length 3 give 8 * 2 + 5 = 21.
        if (length <= 0) return 0;
        GoType elementType = ((GoArrayOrSliceType)type).getType();
        long elementAlign = alignOf(elementType, context);
        long elementSize = sizeOfInner(elementType, visitedTypes, context);
        return align(elementSize, elementAlign) * (length - 1) + elementSize;
      }
      else {
        // A slice is three words; this branch tests the type itself, not its underlying type.
        return wordSize * 3;
      }
    }
    if (underlyingType instanceof GoStructType) {
      List<GoNamedElement> fields = ((GoStructType)underlyingType).getFieldDefinitions();
      if (fields.isEmpty()) return 0;
      // The struct size is the last field's offset plus that field's size, so an untyped last
      // field makes the whole struct 0.
      GoType lastType = fields.get(fields.size() - 1).getGoType(GoPsiImplUtil.createContextOnElement(context));
      if (lastType == null) return 0;
      long[] offsets = offsetsOf(fields, context);
      return offsets[fields.size() - 1] + sizeOfInner(lastType, visitedTypes, context);
    }
    if (underlyingType instanceof GoInterfaceType) {
      return wordSize * 2;
    }
    // Any other type counts as one word.
    return wordSize;
  }

  /**
   * Returns x rounded up to a multiple of a.
   */
  private static long align(long x, long a) {
    // Needs a of at least 1: align(5, 4) gives 8 - 0 = 8, and align(8, 4) gives 11 - 3 = 8.
    long y = x + a - 1;
    return y - y % a;
  }

  /**
   * Holds the sizes of fixed-size basic types and the per-architecture sets; interface fields are
   * initialized only when first read.
   */
  private interface Lazy {
    Map<String, Integer> basicTypeSizes = ContainerUtil.newHashMap(
      Pair.create("bool", 1),
      Pair.create("int8", 1), Pair.create("int16", 2), Pair.create("int32", 4), Pair.create("int64", 8),
      Pair.create("uint8", 1), Pair.create("uint16", 2), Pair.create("uint32", 4), Pair.create("uint64", 8),
      Pair.create("float32", 4), Pair.create("float64", 8),
      Pair.create("complex64", 8), Pair.create("complex128", 16));

    // gccgo architectures with a word size of 4 and a max alignment of 8
    Set<String> gccgo_4_8 = ContainerUtil.newHashSet(
      "amd64p32", "arm", "armbe", "mips", "mipsle", "mips64p32", "mips64p32le",
      "nios2", "ppc", "riscv", "s390", "sh", "shbe", "sparc");

    /**
     * gccgo architectures with a word size of 8 and a max alignment of 8.
     */
    Set<String> gccgo_8_8 = ContainerUtil.newHashSet(
      "sparc64", "alpha", "amd64", "arm64", "arm64be", "ia64", "ppc64",
      "ppc64le", "riscv64", "mips64", "mips64le", "s390x", "wasm");

    /**
     * Architectures where compilers other than gccgo use 4 for both word size and max alignment.
     */
    Set<String> go_4_4 = ContainerUtil.newHashSet(
      "386", "arm", "mips", "mipsle");
  }
}
