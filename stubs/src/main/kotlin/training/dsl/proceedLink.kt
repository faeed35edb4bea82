// Stand-in for the host: proceedLink, a link in the task's text that the learner follows to go on.
package training.dsl

fun TaskContext.proceedLink() {
  hasProceedLink = true
}
