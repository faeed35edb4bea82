/*
 * Holds the Go runtime settings for a run target and converts them to and from a persisted
 * BaseState. getState copies the three string properties and both volume states into a new
 * MyState. loadState reverses this and turns any missing string into an empty one.
 */
package com.selradex.execution.target

import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeConfiguration.VolumeState
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent

class GoLanguageRuntimeConfiguration : LanguageRuntimeConfiguration(GoLanguageRuntimeType.TYPE_ID), PersistentStateComponent<GoLanguageRuntimeConfiguration.MyState> {
  class MyState : BaseState() {
    /**
     * goRoot stores the value of goBinaryPath, so the persisted key differs from the property
     * name.
     */
    var goRoot by string()
    var goPath by string()
    var goVersion by string()
    var projectSourcesVolume by property<VolumeState>()
    var compiledExecutablesVolume by property<VolumeState>()
  }

  override fun getState(): MyState {
    val myState = MyState()
    myState.goRoot = this.goBinaryPath
    myState.goPath = this.goPath
    myState.goVersion = this.goVersion
    saveInState(GoLanguageRuntimeType.PROJECT_SOURCES_VOLUME) { myState.projectSourcesVolume = it }
    saveInState(GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME) { myState.compiledExecutablesVolume = it }
    return myState
  }

  override fun loadState(myState: MyState) {
    // An absent key gives null, and it becomes an empty string so the non-null properties stay
    // valid.
    goBinaryPath = myState.goRoot ?: ""
    goPath = myState.goPath ?: ""
    goVersion = myState.goVersion ?: ""
    loadVolumeState(GoLanguageRuntimeType.PROJECT_SOURCES_VOLUME, myState.projectSourcesVolume)
    loadVolumeState(GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME, myState.compiledExecutablesVolume)
  }

  var goBinaryPath: String = ""
  var goPath: String = ""
  var goVersion: String = ""
}
