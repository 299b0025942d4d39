/*
 * Tests the sophix plugin on stub Android classes. project() adds the variants before applying the
 * plugin, sets the sophix settings after it, then fires afterEvaluate so that validation and task
 * creation happen. failure() yields the root cause's message, and runTask() runs a release patch
 * task with a shell script as its tool.
 */
package com.daltetia.sophix

import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.ApplicationVariant
import com.android.builder.model.SigningConfig
import groovy.json.JsonSlurper
import org.gradle.testfixtures.ProjectBuilder
import org.junit.*
import org.junit.rules.TemporaryFolder

class SophixPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()
    static final Map SET = [patchTool: 't', baseApkPath: 'old.apk', patchDirPath: 'd']

    def project(Map settings, ApplicationVariant... variants) {
        def p = ProjectBuilder.builder().withProjectDir(tmp.newFolder()).build()
        p.extensions.create('android', AppExtension).applicationVariants.addAll(variants)
        p.apply plugin: 'com.daltetia.sophix'
        settings.each { k, v -> p.sophix[k] = v }
        p.projectEvaluationBroadcaster.afterEvaluate(p, p.state)
        p
    }

    /**
     * The store password holds a quote and a backslash, so the JSON check proves both survive
     * escaping.
     */
    static variant(String name, SigningConfig signing = new SigningConfig(keyAlias: 'a', keyPassword: 'k', storePassword: 's"\\', storeFile: new File('ks'))) {
        new ApplicationVariant(name: name, baseName: name, signingConfig: signing, outputs: [[outputFile: new File('new.apk'), baseName: name]])
    }

    static String failure(Closure run) {
        try { run() } catch (e) { while (e.cause) e = e.cause; e.message }
    }

    def runTask(File dir, String tool) {
        // The body runs under /bin/sh, so a test can record the tool's arguments or pick its exit
        // code.
        def script = tmp.newFile() << "#!/bin/sh\n$tool"
        script.executable = true
        def task = project(SET + [patchTool: script.path, patchDirPath: dir.path, isIgnoreSo: true], variant('release')).tasks.buildSophixPatchRelease
        task.actions.each { it.execute(task) }
    }

    @Test
    void addsTaskPerReleaseVariant() {
        def p = project(SET, variant('release'), variant('debug'),
                variant('stagingRelease').tap { outputs << [outputFile: new File('x86.apk'), baseName: 'x86'] })
        assert p.sophix instanceof SophixExt
        // The debug variant gets no task. The second output of stagingRelease gets its own task,
        // named from its baseName x86, yet its newApk is still new.apk.
        assert p.tasks.withType(SophixTask).collect { [it.name, it.group, it.newApk.name] } == [
                ['buildSophixPatchRelease', 'sophix', 'new.apk'], ['buildSophixPatchStagingRelease', 'sophix', 'new.apk'],
                ['buildSophixPatchX86', 'sophix', 'x86.apk']]
    }

    @Test
    void checksSettingsInOrderAndSigning() {
        assert failure { project([:]) } == 'must set patchTool in sophix'
        // An empty string counts as unset. Earlier settings are checked first, so each case fills
        // in everything before the setting it tests.
        assert failure { project([patchTool: 't', baseApkPath: '']) } == 'must set baseApkPath in sophix'
        assert failure { project(SET + [patchDirPath: '']) } == 'must set patchDirPath in sophix'
        assert failure { project(SET, variant('release', null)) } == 'must set signingConfigs for release...'
    }

    @Test
    void writesProfileAndRunsTool() {
        def dir = tmp.newFolder('patch')
        new File(dir, 'stale').text = ''
        def json = new File(dir, 'profiles.json'), args = tmp.newFile()
        runTask(dir, "echo \"\$@\" > $args")
        // The stale file is gone, so the task empties the directory. The tool gets only --profiles
        // and the absolute path of profiles.json.
        assert dir.list() as List == [json.name] && args.text == "--profiles $json.absolutePath\n"
        // The unset AesKey and ClassFilterFilePath come out empty, and isForceColdFix defaults to
        // true. OldApkPath stays as configured.
        assert new JsonSlurper().parse(json) == [AesKey: '', ClassFilterFilePath: '', KeyAlias: 'a', KeyPassword: 'k', KeyStorePassword: 's"\\',
                KeyStorePath: new File('ks').absolutePath, NewApkPath: new File('new.apk').absolutePath, OldApkPath: 'old.apk',
                OutputDirPath: dir.path, isForceColdFix: true, isIgnoreRes: false, isIgnoreSo: true]
        // A patch directory that does not exist yet still lets the tool run, and its exit code 3
        // shows in the root message.
        assert failure { runTask(new File(dir, 'new/dir'), 'exit 3') } =~ 'exit value 3'
    }
}
