// Stand-in for the host: the state a self-managing commenter keeps during one comment action.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.util.UserDataHolderBase;

public class CommenterDataHolder extends UserDataHolderBase {
}
