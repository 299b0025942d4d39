// Stands in for the vendor's patch tool: puts the new APK's added or changed entries into a
// signed patch.jar, as the profile written by SophixTask says.
import groovy.json.JsonSlurper
import java.util.jar.*
import java.util.zip.ZipFile

def fail = { System.err.println(it); System.exit(1) }
int at = args.toList().indexOf('--profiles')
def p = new JsonSlurper().parse(new File(args[at + 1]))
['OldApkPath', 'NewApkPath', 'KeyStorePath'].each { if (!new File(p[it]).file) fail("$it not found: ${p[it]}") }

def oldApk = new ZipFile(p.OldApkPath), newApk = new ZipFile(p.NewApkPath)
def manifest = new Manifest(new ByteArrayInputStream("Manifest-Version: 1.0\nForce-Cold-Fix: $p.isForceColdFix\n".bytes))
def patch = new File(p.OutputDirPath, 'patch.jar')
def jar = new JarOutputStream(patch.newOutputStream(), manifest)
newApk.entries().each { e ->
    String n = e.name
    if (e.directory || n.startsWith('META-INF/')) return
    if (p.isIgnoreRes && (n.startsWith('res/') || n == 'resources.arsc')) return
    if (p.isIgnoreSo && n.startsWith('lib/') && n.endsWith('.so')) return
    byte[] bytes = newApk.getInputStream(e).bytes
    def old = oldApk.getEntry(n)
    if (old && oldApk.getInputStream(old).bytes == bytes) return
    jar.putNextEntry(new JarEntry(n))
    jar << bytes
    jar.closeEntry()
    println "patched $n"
}
jar.close()
def sign = ['jarsigner', '-keystore', p.KeyStorePath, '-storepass', p.KeyStorePassword,
            '-keypass', p.KeyPassword, patch.path, p.KeyAlias].execute()
sign.waitForProcessOutput(System.out, System.err)
if (sign.exitValue()) fail('jarsigner failed')
