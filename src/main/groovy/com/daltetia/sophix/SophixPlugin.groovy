/*
 * Registers the sophix extension and waits until the project is evaluated, so the build script has
 * filled it in. It then checks the required paths and adds a patch task for each output of every
 * release variant. Each task gets that output's apk, the variant's signing config and the shared
 * extension.
 */
package com.daltetia.sophix

import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.ApplicationVariant
import com.android.builder.model.SigningConfig
import org.gradle.api.Plugin
import org.gradle.api.Project

class SophixPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        //扩展sophix配置接口类
        SophixExt sophix = project.extensions.create("sophix", SophixExt)
        //Project评估完成后回调
        project.afterEvaluate {
            //合法性验证
            checkSophixExt(sophix)

            //获取android扩展
            AppExtension android = project.extensions.android
            //获取变体，签名配置信息
            android.applicationVariants.all { ApplicationVariant variant ->
                if (!variant.name.toLowerCase().endsWith("release")) {
                    // A variant whose lowercased name doesn't end with release gets no task, so
                    // "debug" returns here and "stagingRelease" goes on.
                    return
                }
                SigningConfig signingConfig = variant.signingConfig
                if(signingConfig==null){
                    throw new RuntimeException("must set signingConfigs for release...")
                }
                variant.outputs.each {
                    File newApk = it.outputFile
                    // The task name uses the capitalized output base name, so base name "release"
                    // gives buildSophixPatchRelease.
                    SophixTask sophixTask = project.tasks.create("buildSophixPatch${it.baseName.capitalize()}", SophixTask)
                    sophixTask.newApk = newApk
                    sophixTask.signingConfig = signingConfig
                    sophixTask.sophixExt = sophix
                }
            }
        }
    }

    //合法性验证
    public boolean checkSophixExt(SophixExt sophixExt) {
        if(!sophixExt){
            throw new RuntimeException("must set sophix in app build.gradle")
        } else {
            // Groovy truth counts both null and empty strings as unset, and the checks stop at the
            // first missing path.
            if(!sophixExt.patchTool){
                throw new RuntimeException("must set patchTool in sophix")
            } else if(!sophixExt.baseApkPath){
                throw new RuntimeException("must set baseApkPath in sophix")
            } else if(!sophixExt.patchDirPath){
                throw new RuntimeException("must set patchDirPath in sophix")
            }
        }
        // Only reached when all three paths are set; a failed check throws rather than returning
        // false.
        return true
    }
}
