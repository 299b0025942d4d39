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
                " \"KeyAlias\": \"${signingConfig.keyAlias}\",\n" +
                " \"KeyPassword\": \"${signingConfig.keyPassword}\",\n" +
                " \"KeyStorePassword\": \"${signingConfig.storePassword}\",\n" +
                " \"KeyStorePath\": \"${signingConfig.storeFile.absolutePath}\",\n" +
                " \"NewApkPath\":\"${newApk.absolutePath}\",\n" +
                " \"OldApkPath\": \"${sophixExt.baseApkPath}\",\n" +
                " \"OutputDirPath\": \"${sophixExt.patchDirPath}\",\n" +
                " \"isForceColdFix\": ${sophixExt.isForceColdFix},\n" +
                " \"isIgnoreRes\": ${sophixExt.isIgnoreRes},\n" +
                " \"isIgnoreSo\": ${sophixExt.isIgnoreSo}\n" +
                "}\n"

        // Deleting the directory first means each run starts from empty output; mkdir creates only
        // the last path level, so its parent must already exist.
        def outputDir = new File("${sophixExt.patchDirPath}")
        outputDir.deleteDir()
        outputDir.mkdir()
        def jsonFile = new File("${sophixExt.patchDirPath}/profiles.json")
        jsonFile.createNewFile()
        jsonFile.write(profile)

        // Gradle's exec fails the build when the tool exits non-zero.
        return project.exec {
            it.commandLine sophixExt.patchTool, '--profiles', jsonFile.absolutePath
        }
    }
}
