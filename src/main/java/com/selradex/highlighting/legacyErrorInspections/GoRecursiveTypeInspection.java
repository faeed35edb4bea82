package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.Stack;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports types that contain themselves by value, as the Go compiler does ("invalid recursive
 * type"): a struct field or array element of the type being declared, or an interface embedding
 * itself. A reference through a pointer, slice, map, channel or function type is fine.
 */
public class GoRecursiveTypeInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoRecursiveTypeInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitTypeSpec(@NotNull GoTypeSpec o) {
    super.visitTypeSpec(o);
    // Interfaces are checked by the interface spec checker.
    if (!(o.getSpecType().getType() instanceof GoInterfaceType)) {
      checkHasRecursiveReference(o, myHolder);
    }
  }

  public static void checkHasRecursiveReference(@NotNull GoTypeSpec typeSpec, @NotNull GoProblemsHolder holder) {
    GoType type = typeSpec.getSpecType().getType();
    if (type == null) return;
    ResolveState context = GoPsiImplUtil.createContextOnElement(typeSpec);
    // The declared type itself may be a reference, as in "type T T" or "type A B; type B A".
    boolean recursive = type.getTypeReferenceExpression() != null
                        ? refersTo(type, typeSpec, context)
                        : hasRecursiveReference(type, type, new Stack<>(), new HashSet<>(), context, false);
    if (!recursive) return;
    PsiElement identifier = typeSpec.getIdentifier();
    holder.registerProblem(identifier != null ? identifier : typeSpec,
                           message("go.inspection.problem.invalid.recursive.type", code(String.valueOf(typeSpec.getName()))));
  }

  /**
   * Whether the type holds, by value, a named type whose declared type is root (anyCycle: or any
   * named type that holds itself by value). The path holds the named types being walked; visited,
   * those walked already.
   */
  public static boolean hasRecursiveReference(@NotNull GoType root,
                                              @Nullable GoType type,
                                              @NotNull Stack<GoTypeSpec> path,
                                              @NotNull Set<GoTypeSpec> visited,
                                              @Nullable ResolveState context,
                                              boolean anyCycle) {
    ProgressManager.checkCanceled();
    if (type == null) return false;
    if (type instanceof GoParType) {
      return hasRecursiveReference(root, ((GoParType)type).getType(), path, visited, context, anyCycle);
    }
    if (type instanceof GoArrayOrSliceType) {
      GoArrayOrSliceType array = (GoArrayOrSliceType)type;
      return array.isArray() && hasRecursiveReference(root, array.getType(), path, visited, context, anyCycle);
    }
    if (type instanceof GoStructType) {
      for (GoFieldDeclaration field : ((GoStructType)type).getFieldDeclarationList()) {
        GoType fieldType = field.getAnonymousFieldDefinition() != null ? field.getAnonymousFieldDefinition().getType() : field.getType();
        if (hasRecursiveReference(root, fieldType, path, visited, context, anyCycle)) return true;
      }
      return false;
    }
    if (type instanceof GoInterfaceType) {
      for (GoTypeReferenceExpression embedded : ((GoInterfaceType)type).getBaseTypesReferences()) {
        PsiElement resolved = embedded.resolve(context);
        if (resolved instanceof GoTypeSpec && hasRecursiveReference(root, (GoTypeSpec)resolved, path, visited, context, anyCycle)) {
          return true;
        }
      }
      return false;
    }
    if (type.getTypeReferenceExpression() != null) {
      PsiElement resolved = type.resolve(context);
      return resolved instanceof GoTypeSpec && hasRecursiveReference(root, (GoTypeSpec)resolved, path, visited, context, anyCycle);
    }
    // Pointers, slices, maps, channels and functions hold a reference, not the value.
    return false;
  }

  private static boolean hasRecursiveReference(@NotNull GoType root,
                                               @NotNull GoTypeSpec spec,
                                               @NotNull Stack<GoTypeSpec> path,
                                               @NotNull Set<GoTypeSpec> visited,
                                               @Nullable ResolveState context,
                                               boolean anyCycle) {
    GoType declared = spec.getSpecType().getType();
    // A predeclared type is declared as itself (type int32 int32), which is no cycle.
    if (declared == null || GoPsiImplUtil.builtin(spec)) return false;
    if (declared == root) return true;
    if (path.contains(spec)) return anyCycle;
    if (!visited.add(spec)) return false;
    path.push(spec);
    try {
      return hasRecursiveReference(root, declared, path, visited, context, anyCycle);
    }
    finally {
      path.pop();
    }
  }

  /**
   * Whether following the chain of named types from type leads back to the spec.
   */
  private static boolean refersTo(@NotNull GoType type, @NotNull GoTypeSpec spec, @Nullable ResolveState context) {
    Set<GoTypeSpec> seen = new HashSet<>();
    GoType current = type;
    while (current != null && current.getTypeReferenceExpression() != null) {
      PsiElement resolved = current.resolve(context);
      if (!(resolved instanceof GoTypeSpec)) return false;
      if (resolved.equals(spec)) return true;
      if (!seen.add((GoTypeSpec)resolved)) return false;
      current = ((GoTypeSpec)resolved).getSpecType().getType();
    }
    // A named type that wraps the spec by value, as in "type A B; type B struct { a A }".
    return current != null && hasRecursiveReference(spec.getSpecType().getType(), current, new Stack<>(), new HashSet<>(), context, false);
  }
}
