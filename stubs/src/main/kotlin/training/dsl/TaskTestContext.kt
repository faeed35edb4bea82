// Stand-in for the host: TaskTestContext, the scripted test run of a lesson.
package training.dsl

class TaskTestContext {
  /** [skipTesting]: the lesson is left out of scripted test runs. */
  class TestScriptProperties(val skipTesting: Boolean = false)
}
