/*
 * Reports calls to standard-library decoding functions and methods whose output argument is
 * neither a pointer nor an interface, as the message says that argument must be a pointer. The
 * visitor matches a call to a descriptor, looks up that descriptor's output-argument index, and
 * resolves the argument's underlying type. When the type is known and is not a pointer or
 * interface, it registers a problem, adding a fix that prepends an ampersand when the argument's
 * address can be taken.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class GoVetUnmarshalInspection extends GoInspectionBase {
  // maps each decoding call to the index of the argument that receives the decoded value
  private static final Map<GoCallableDescriptor, Integer> DESCRIPTORS_MAP = ContainerUtil.newHashMap(
    Pair.pair(GoFunctionDescriptor.of("encoding/json.Unmarshal"), 1),
    Pair.pair(GoMethodDescriptor.of("(*encoding/json.Decoder).Decode"), 0),

    Pair.pair(GoFunctionDescriptor.of("encoding/xml.Unmarshal"), 1),
    Pair.pair(GoMethodDescriptor.of("(*encoding/xml.Decoder).Decode"), 0),
    Pair.pair(GoMethodDescriptor.of("(*encoding/xml.Decoder).DecodeElement"), 0),

    Pair.pair(GoMethodDescriptor.of("(*encoding/gob.Decoder).Decode"), 0),

    Pair.pair(GoFunctionDescriptor.of("encoding/asn1.Unmarshal"), 1),
    Pair.pair(GoFunctionDescriptor.of("encoding/asn1.UnmarshalWithParams"), 1)
  );

  /**
   * Built from the map's keys, so every descriptor that find returns has an entry in the map.
   */
  private static final GoCallableDescriptorSet DESCRIPTORS = new GoCallableDescriptorSet(DESCRIPTORS_MAP.keySet());

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        super.visitCallExpr(call);

        GoCallableDescriptor descriptor = DESCRIPTORS.find(call, true);
        if (descriptor == null) {
          return;
        }

        // get never returns null here because the descriptor was found in the set built from this
        // map's keys.
        int index = DESCRIPTORS_MAP.get(descriptor);
        // For json.Unmarshal(data, v) the index is 1 and selects v, while for dec.Decode(v) it is
        // 0, because the receiver is not in the argument list; a call with too few arguments gives
        // null.
        GoExpression outputArgument = GoPsiUtil.getByIndex(call.getArgumentList().getExpressionList(), index);

        GoType type =
          Optional.ofNullable(outputArgument)
            .map(argument -> argument.getGoType(null))
            .map(goType -> goType.getUnderlyingType(call))
            .orElse(null);
        // An unknown argument or type produces no report; because the underlying type is used, a
        // named type declared as a pointer still counts as a pointer.
        if (type == null || type instanceof GoPointerType || type instanceof GoInterfaceType) {
          return;
        }

        GoInspectionMessage message = message("go.inspection.problem.unmarshal.argument.must.be.a.pointer");
        // A variable v gets a fix that rewrites it to &v; an operand whose address cannot be
        // taken, such as a function call's result, gets the problem without a fix.
        if (GoExpressionUtil.canTakeAddressOf(outputArgument)) {
          holder.registerProblem(outputArgument, message, GoReplaceExpressionQuickFix.prependAmpersandQuickFix(outputArgument));
        }
        else {
          holder.registerProblem(outputArgument, message);
        }
      }
    };
  }
}
