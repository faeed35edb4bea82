/*
 * Collects the uploads, downloads and port bindings that a Go run needs from a target environment,
 * adding each to the shared request before the environment exists. Each request method returns a
 * deferred value and chains a step on one shared environment promise. provideEnvironment must be
 * called once the environment is built: it completes that promise, which runs the chained steps,
 * then uploads the recorded paths and surfaces any failure from those steps. Requests must
 * therefore be made before provideEnvironment, and the list of uploads is filled only by the
 * chained steps.
 */
package com.selradex.execution.target

import com.intellij.execution.target.LanguageRuntimeType.VolumeDescriptor
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.DownloadRoot
import com.intellij.execution.target.TargetEnvironment.DownloadableVolume
import com.intellij.execution.target.TargetEnvironment.TargetPath
import com.intellij.execution.target.TargetEnvironment.TargetPortBinding
import com.intellij.execution.target.TargetEnvironment.UploadRoot
import com.intellij.execution.target.TargetEnvironment.UploadableVolume
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.target.value.DeferredLocalTargetValue
import com.intellij.execution.target.value.DeferredTargetValue
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.execution.target.value.TargetValue
import com.intellij.lang.LangCoreBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.io.isDirectory
import com.intellij.util.text.nullize
import java.nio.file.Path
import java.nio.file.Paths
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/**
 * Helps to resolve target path for the given local path or target path specification.
 */
class GoCommandLineSetup(val request: TargetEnvironmentRequest, private val languageRuntime: GoLanguageRuntimeConfiguration?) {

  /**
   * A resolved upload: the environment's volume plus the path inside it, kept until
   * provideEnvironment uploads it.
   */
  private class Upload(val volume: UploadableVolume, val relativePath: String)

  class Download(val volume: DownloadableVolume, val relativePath: String)

  /**
   * Completed only by provideEnvironment; every request method chains its resolution step on it.
   */
  private val environmentPromise: AsyncPromise<Pair<TargetEnvironment, TargetProgressIndicator>> = AsyncPromise()
  /**
   * The chained steps, kept so provideEnvironment can read their outcome after it completes the
   * environment promise.
   */
  private val dependingOnEnvironmentPromise: MutableList<Promise<Unit>> = mutableListOf()

  private val uploads: MutableList<Upload> = mutableListOf()
  /**
   * Default volume for uploads, with its default path set to the request's project path on the
   * target.
   */
  private val projectHomeOnTarget = VolumeDescriptor("${GoCommandLineSetup::class.java.simpleName}:projectHomeOnTarget",
                                                     "",
                                                     "",
                                                     "",
                                                     request.getProjectPathOnTarget())

  fun requestUploadIntoTarget(uploadPathString: String): TargetValue<String> {
    return requestUploadIntoTarget(projectHomeOnTarget, uploadPathString)
  }

  /**
   * A directory is its own upload root, while a file uploads its parent, e.g. "/w/proj/main.go"
   * gives root "/w/proj" and relative path "main.go". When the request already has an upload root
   * covering that directory, it is reused along with its offset inside that root.
   */
  fun requestUploadIntoTarget(volumeDescriptor: VolumeDescriptor, uploadPathString: String): TargetValue<String> {
    val uploadPath = Paths.get(FileUtil.toSystemDependentName(uploadPathString))
    val isDir = uploadPath.isDirectory()

    // A bare file name has no parent, so the current directory is used as the root.
    val localRootPath = if (isDir) uploadPath else uploadPath.parent ?: Paths.get(".")

    val (uploadRoot, pathToRoot) = TargetEnvironmentFunctions.getUploadRootForLocalPath(request, localRootPath.toString())
        ?: createUploadRoot(volumeDescriptor, localRootPath).also {
          request.uploadVolumes.add(it)
        }.let { it to "." }

    val result = DeferredTargetValue<String>(uploadPathString)
    val promise = environmentPromise.then { (environment, targetProgressIndicator) ->
      if (targetProgressIndicator.isCanceled || targetProgressIndicator.isStopped) {
        result.stopProceeding()
        return@then
      }

      // getValue throws if the environment has no volume for this root.
      val volume = environment.uploadVolumes.getValue(uploadRoot)

      try {
        val relativePath = when {
          isDir -> pathToRoot
          else -> {
            val filename = uploadPath.fileName.toString()
            // e.g. offset "pkg" and file "a.go" give "pkg/a.go" on a target whose separator is
            // "/".
            if (pathToRoot == ".") filename else joinPath(pathToRoot, filename)
          }
        }
        val resolvedTargetPath = volume.resolveTargetPath(relativePath)
        uploads.add(Upload(volume, relativePath))
        result.resolve(resolvedTargetPath)
      }
      catch (t: Throwable) {
        LOG.warn(t)
        // A resolution failure also stops the whole progress indicator, not just this value.
        targetProgressIndicator.stopWithErrorMessage(LangCoreBundle.message("progress.message.failed.to.resolve.0.1", volume.localRoot, t.localizedMessage))
        result.resolveFailure(t)
      }
    }
    dependingOnEnvironmentPromise.add(promise)
    return result
  }

  private fun createUploadRoot(volumeDescriptor: VolumeDescriptor, localRootPath: Path): UploadRoot {
    // An empty configured path counts as unset, which leads to a temporary target root.
    val configuredTargetPath = languageRuntime?.getTargetPathValue(volumeDescriptor)?.nullize()
    val targetRootPath = if (configuredTargetPath != null) {
      TargetPath.Persistent(configuredTargetPath)
    }
    else {
      TargetPath.Temporary(volumeDescriptor.type.id,
                           volumeDescriptor.directoryPrefix,
                           volumeDescriptor.defaultPath.nullize())
    }

    val requestedRoot = UploadRoot(localRootPath, targetRootPath)

    languageRuntime?.let {
      requestedRoot.volumeData = languageRuntime.getTargetSpecificData(volumeDescriptor)
    }

    return requestedRoot
  }

  /**
   * volumeRoot, when given, wins as a persistent target root; the local directory may be null.
   */
  fun requestDownloadFromTarget(volumeDescriptor: VolumeDescriptor?,
                                volumeRoot: String?,
                                downloadPathString: String,
                                localPath: Path? = null): TargetValue<String> {
    val downloadRoot = createDownloadRoot(volumeDescriptor, localPath, volumeRoot)
    request.downloadVolumes.add(downloadRoot)

    val result = DownloadTargetValue<String>()
    val promise = environmentPromise.then { (environment, targetProgressIndicator) ->
      if (targetProgressIndicator.isCanceled || targetProgressIndicator.isStopped) {
        return@then
      }

      // error throws if the environment did not create the requested root.
      val volume = environment.downloadVolumes[downloadRoot] ?: error("Missing download root '${downloadRoot}'")
      result.download = Download(volume, downloadPathString)
      val localPathString = volume.localRoot.resolve(downloadPathString).toString()
      // Built with the target's separator, because the target root is a string that may use
      // another platform's path rules.
      val targetPathString = joinPath(volume.targetRoot, downloadPathString)
      result.resolve(localPathString, targetPathString)
    }
    dependingOnEnvironmentPromise.add(promise)
    return result
  }

  /**
   * e.g. on a target with "\" as separator, segments "C:\t" and "out" give "C:\t\out".
   */
  private fun joinPath(vararg segments: String) = segments.joinTo(StringBuilder(), separator = request.targetPlatform.platform.fileSeparator.toString()).toString()

  private fun createDownloadRoot(volumeDescriptor: VolumeDescriptor?, localPath: Path?, volumeRoot: String?): DownloadRoot {
    // Priority: explicit root, then the runtime's path for the descriptor, then a temporary path.
    val targetRootPath = when {
      volumeRoot != null -> TargetPath.Persistent(volumeRoot)
      languageRuntime != null && volumeDescriptor != null -> languageRuntime.getTargetPath(volumeDescriptor)
      else -> TargetPath.Temporary()
    }

    return DownloadRoot(localPath, targetRootPath)
  }

  fun requestPort(targetPort: Int): TargetValue<Int> {
    // A null local port is passed, so the local side of the binding is filled in by the
    // environment.
    val binding = TargetPortBinding(null, targetPort)
    request.targetPortBindings.add(binding)
    val result = DeferredLocalTargetValue(targetPort)
    val promise = environmentPromise.then { (environment, targetProgressIndicator) ->
      if (targetProgressIndicator.isCanceled || targetProgressIndicator.isStopped) {
        result.stopProceeding()
        return@then
      }
      result.resolve(environment.targetPortBindings.getValue(binding))
    }
    dependingOnEnvironmentPromise.add(promise)
    return result
  }

  fun provideEnvironment(environment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator) {
    val application = ApplicationManager.getApplication()
    // Holds when the environment is local, nothing is queued for upload, or the call is off the
    // dispatch thread or in unit tests.
    LOG.assertTrue(environment is LocalTargetEnvironment || uploads.isEmpty() || !(application.isDispatchThread && !application.isUnitTestMode),
                   "Preparation of environment shouldn't be performed on EDT.")
    // Completing the promise lets the chained steps run and fill the upload list read below.
    environmentPromise.setResult(environment to targetProgressIndicator)

    // Sorted shortest first and grouped per volume, so only the shortest path in each volume is
    // uploaded, e.g. "." and "pkg/a.go" upload just ".".
    uploads
      .sortedBy { it.relativePath.length }
      .groupBy({ it.volume }, { it.relativePath })
      .forEach { (volume, relativePaths) ->
        val rootPath = relativePaths.first()
        volume.upload(rootPath, targetProgressIndicator)
      }

    for (promise in dependingOnEnvironmentPromise) {
      promise.blockingGet(0) // get promise exception if happened
    }
  }

  /**
   * The target value is ready at resolve, while the local value performs the download only when it
   * is read.
   */
  private class DownloadTargetValue<T> : TargetValue<T> {
    private val localPromise = AsyncPromise<T>()
    private val targetPromise = AsyncPromise<T>()

    @Volatile
    var download: Download? = null

    /**
     * Each call chains a new step, so the download runs for every call that is made.
     */
    override fun getLocalValue(): Promise<T> = localPromise.then { value ->
      val download = download ?: error("Download wasn't provided")
      // Uses the current thread's indicator if there is one, else an empty one.
      download.volume.download(download.relativePath, ProgressManager.getInstance().progressIndicator ?: EmptyProgressIndicator())
      value
    }

    override fun getTargetValue(): Promise<T> = targetPromise

    /**
     * Resolves both halves together and may be called once; a second call errors.
     */
    fun resolve(localValue: T, targetValue: T) {
      when {
        localPromise.isDone -> error("Local value is already resolved to '${localPromise.get()}'")
        targetPromise.isDone -> error("Target value is already resolved to '${targetPromise.get()}'")
        else -> {
          localPromise.setResult(localValue)
          targetPromise.setResult(targetValue)
        }
      }
    }
  }

  companion object {
    /**
     * Created on first use.
     */
    private val LOG by lazy { Logger.getInstance(GoCommandLineSetup::class.java) }
  }
}
