// Stand-in for the host: the context in which shown parameter info is brought up to date.
package com.intellij.lang.parameterInfo;

public interface UpdateParameterInfoContext extends ParameterInfoContext {
  void setCurrentParameter(int index);

  Object[] getObjectsToView();
}
