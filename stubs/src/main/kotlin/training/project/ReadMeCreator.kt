// Stand-in for the host: ReadMeCreator, writes the read-me file of a learning project.
package training.project

abstract class ReadMeCreator {
  /** What the read-me says about indexing the project. */
  abstract val indexingDescription: String
}
