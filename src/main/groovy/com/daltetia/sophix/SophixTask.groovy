/*
 * Builds a hot-fix patch by writing signing, APK-path and option settings into a JSON profile in
 * the patch output directory, then running the configured patch tool on that profile. The three
 * fields must be set before the task runs, and the signing config must name a store file.
 */
package com.daltetia.sophix

import com.android.builder.model.SigningConfig

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

import static groovy.json.JsonOutput.toJson

class SophixTask extends DefaultTask {
    @Internal
    SophixExt sophixExt
    @Internal
    File newApk
    @Internal
    SigningConfig signingConfig

    SophixTask() {
        group = "sophix"
    }

    @TaskAction
    def run() {
        // Profile passed to the patch tool; holds the keystore passwords, so it is not printed
        String profile = "\n" +
                "{\n" +
                " \"AesKey\": \"\",\n" +
                " \"ClassFilterFilePath\": \"\",\n" +
                " \"KeyAlias\": ${toJson(signingConfig.keyAlias)},\n" +
                " \"KeyPassword\": ${toJson(signingConfig.keyPassword)},\n" +
                " \"KeyStorePassword\": ${toJson(signingConfig.storePassword)},\n" +
                " \"KeyStorePath\": ${toJson(signingConfig.storeFile.absolutePath)},\n" +
                " \"NewApkPath\":${toJson(newApk.absolutePath)},\n" +
                " \"OldApkPath\": ${toJson(sophixExt.baseApkPath)},\n" +
                " \"OutputDirPath\": ${toJson(sophixExt.patchDirPath)},\n" +
                " \"isForceColdFix\": ${sophixExt.isForceColdFix},\n" +
                " \"isIgnoreRes\": ${sophixExt.isIgnoreRes},\n" +
                " \"isIgnoreSo\": ${sophixExt.isIgnoreSo}\n" +
                "}\n"

        // Deleting the directory first means each run starts from empty output; mkdirs also creates
        // missing parents.
        def outputDir = new File("${sophixExt.patchDirPath}")
        outputDir.deleteDir()
        outputDir.mkdirs()
        def jsonFile = new File("${sophixExt.patchDirPath}/profiles.json")
        jsonFile.createNewFile()
        jsonFile.write(profile)

        // Gradle's exec fails the build when the tool exits non-zero.
        return project.exec {
            it.commandLine sophixExt.patchTool, '--profiles', jsonFile.absolutePath
        }
    }
}
