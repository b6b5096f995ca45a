// Android AAR + aapt support for a plain Maven (packaging jar) build.
//
// Run by gmavenplus-plugin (goal "execute") in the generate-sources phase. It:
//   1. unpacks every resolved dependency of type "aar" (any scope) into target/aars/<g>_<a>_<v>/
//      (maven-dependency-plugin cannot: "No such archiver: 'aar'");
//   2. repoints each AAR artifact at its classes.jar and marks it "added to classpath", so that
//      maven-compiler-plugin (compile + testCompile) and surefire see the AAR classes like a jar
//      dependency. Maven itself never puts type=aar on a classpath. (The Artifact objects are
//      shared by all later mojos of this build, so the change sticks.) Jars found in an AAR's
//      libs/ folder are added as extra resolved artifacts of the same scope;
//   3. runs Debian's aapt on src/main/AndroidManifest.xml + src/main/res + every AAR's res/
//      (in Maven's dependency order, app first so the app wins), with --auto-add-overlay and
//      --extra-packages for every library whose R.txt is non-empty, generating R.java for the
//      app package and for each library package into target/generated-sources/aapt (added as a
//      compile source root) and target/aapt/resources.ap_ (the binary resources APK);
//   4. writes com/android/tools/test_config.properties (android_merged_manifest,
//      android_resource_apk, android_custom_package: the keys Robolectric 4.18.1's
//      DefaultManifestFactory reads) into target/generated-test-resources/robolectric, which is
//      added as a test resource directory, so Robolectric finds the manifest and the APK;
//   5. writes target/android-compile-classpath.txt (full compile classpath, ':'-separated) for
//      direct javac calls outside Maven.
//
// Inputs (gmavenplus <properties>, bound as script variables): aaptExecutable, aaptFrameworkRes,
// androidManifest, androidResDir, androidCustomPackage (optional; defaults to the manifest's package).

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource

def prop = { String name, String dflt = null ->
    def v = binding.hasVariable(name) ? binding.getVariable(name) : null
    if (v == null || v.toString().trim().isEmpty()) {
        if (dflt == null) throw new IllegalStateException("android-aar.groovy: property '${name}' is not set")
        return dflt
    }
    return v.toString().trim()
}

File buildDir = new File(project.build.directory)
File aarRoot = new File(buildDir, 'aars')
File genDir = new File(buildDir, 'generated-sources/aapt')
File apkDir = new File(buildDir, 'aapt')
File testCfgRoot = new File(buildDir, 'generated-test-resources/robolectric')

String aapt = prop('aaptExecutable', 'aapt')
File frameworkRes = new File(prop('aaptFrameworkRes', '/usr/share/android-framework-res/framework-res.apk'))
File manifest = new File(prop('androidManifest'))
File appRes = new File(prop('androidResDir'))

if (!manifest.isFile()) throw new IllegalStateException("No Android manifest at ${manifest}")
if (!frameworkRes.isFile()) throw new IllegalStateException("No framework-res.apk at ${frameworkRes} (apt-get install android-framework-res)")

// ---------------------------------------------------------------- 1. unpack the AARs
def unzip = { File zip, File dest ->
    File stamp = new File(dest, '.unpacked')
    if (stamp.isFile() && stamp.lastModified() >= zip.lastModified()) return
    if (dest.exists()) dest.deleteDir()
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
                throw new IllegalStateException("Bad zip entry ${e.name} in ${zip}")
            }
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { is -> Files.copy(is, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
    }
    stamp.text = zip.absolutePath + '\n'
}

def aarArtifacts = project.artifacts.findAll { it.type == 'aar' }
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.extension = 'aar'
onClasspath.language = 'java'
onClasspath.addedToClasspath = true

def libraries = []      // [artifact, dir, package] in Maven's (breadth-first) dependency order
def extraArtifacts = [] // jars from AAR libs/ folders

aarArtifacts.each { a ->
    File aarFile = a.file
    if (aarFile == null || !aarFile.name.endsWith('.aar')) {
        // already processed (e.g. the script ran twice in one build)
        File dir0 = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
        libraries << [artifact: a, dir: dir0, pkg: libraryPackage(dir0)]
        return
    }
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
    unzip(aarFile, dir)
    File classesJar = new File(dir, 'classes.jar')
    if (!classesJar.isFile()) {
        // an AAR without code: give Maven an empty jar so the classpath entry is valid
        new java.util.jar.JarOutputStream(new FileOutputStream(classesJar)).close()
    }
    a.file = classesJar
    a.artifactHandler = onClasspath
    File libsDir = new File(dir, 'libs')
    if (libsDir.isDirectory()) {
        libsDir.listFiles().findAll { it.name.endsWith('.jar') }.sort { it.name }.each { jar ->
            def extra = new DefaultArtifact(a.groupId, "${a.artifactId}__libs__${jar.name - '.jar'}", a.version,
                    a.scope, 'jar', null, onClasspath)
            extra.file = jar
            extraArtifacts << extra
        }
    }
    libraries << [artifact: a, dir: dir, pkg: libraryPackage(dir)]
}
if (!extraArtifacts.isEmpty()) {
    // Maven rebuilds project.getArtifacts() from the resolved set before every mojo
    // (MavenProject.setArtifactFilter), so adding to getArtifacts() would be lost. Extend the
    // resolved set itself: this mojo resolves scope "test", so getArtifacts() holds everything.
    def all = new LinkedHashSet(project.artifacts)
    all.addAll(extraArtifacts)
    project.setResolvedArtifacts(all)
}
log.info("android-aar: ${libraries.size()} AAR(s) unpacked into ${aarRoot}, classes.jar put on the classpath" +
        (extraArtifacts ? " (+${extraArtifacts.size()} libs/*.jar)" : ''))

String libraryPackage(File dir) {
    File m = new File(dir, 'AndroidManifest.xml')
    if (!m.isFile()) return null
    def matcher = (m.getText('UTF-8') =~ /(?s)<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"/)
    return matcher.find() ? matcher.group(1) : null
}

// ---------------------------------------------------------------- 2. aapt
// Only AARs that end up in the app (compile/runtime/provided/system); test-only AARs
// (androidx.test:monitor, espresso-idling-resource, pulled in by Robolectric) have no resources
// that the app should see.
def appLibs = libraries.findAll { it.artifact.scope != 'test' }
// stubs/res: resources of the stand-ins, handed to aapt like a library's, with R in their own packages
def stubRes = prop('extraResDirs', '').split(':').findAll { it }.collect { new File(it) }
def resDirs = [appRes] + stubRes + appLibs.collect { new File(it.dir, 'res') }.findAll { it.isDirectory() }
resDirs = resDirs.findAll { it.isDirectory() }
def extraPackages = appLibs.findAll { lib ->
    File rTxt = new File(lib.dir, 'R.txt')
    lib.pkg != null && rTxt.isFile() && rTxt.length() > 0
}.collect { it.pkg }.unique()
String appPackage = { ->
    def mt = (manifest.getText('UTF-8') =~ /(?s)<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"/)
    mt.find() ? mt.group(1) : null
}()
extraPackages.addAll(prop('extraRPackages', '').split(':').findAll { it })
extraPackages.remove(appPackage)
String customPackage = prop('androidCustomPackage', appPackage ?: '')

if (genDir.exists()) genDir.deleteDir()
genDir.mkdirs()
apkDir.mkdirs()
File resApk = new File(apkDir, 'resources.ap_')

def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-A', new File(appRes.parentFile, 'assets').absolutePath,
           '-M', manifest.absolutePath,
           '-I', frameworkRes.absolutePath,
           '-J', genDir.absolutePath,
           '-F', resApk.absolutePath]
resDirs.each { cmd += ['-S', it.absolutePath] }
if (!extraPackages.isEmpty()) cmd += ['--extra-packages', extraPackages.join(':')]

log.info("android-aar: aapt with ${resDirs.size()} res dir(s); --extra-packages ${extraPackages.join(':')}")
log.debug("android-aar: " + cmd.join(' '))
def pb = new ProcessBuilder(cmd).redirectErrorStream(true)
def proc = pb.start()
def output = proc.inputStream.getText('UTF-8')
int rc = proc.waitFor()
output.readLines().findAll { it.trim() }.each { rc == 0 ? log.info("aapt: " + it) : log.error("aapt: " + it) }
if (rc != 0) {
    throw new IllegalStateException("aapt failed with exit code ${rc}; command: ${cmd.join(' ')}")
}
project.addCompileSourceRoot(genDir.absolutePath)

// ---------------------------------------------------------------- 3. Robolectric test_config.properties
File cfgDir = new File(testCfgRoot, 'com/android/tools')
cfgDir.mkdirs()
def cfg = new Properties()
cfg.setProperty('android_merged_manifest', manifest.absolutePath)
cfg.setProperty('android_resource_apk', resApk.absolutePath)
if (customPackage) cfg.setProperty('android_custom_package', customPackage)
new File(cfgDir, 'test_config.properties').withWriter('ISO-8859-1') { w -> cfg.store(w, 'Generated by build-support/android-aar.groovy') }
if (!project.testResources.any { it.directory == testCfgRoot.absolutePath }) {
    def r = new Resource()
    r.directory = testCfgRoot.absolutePath
    project.addTestResource(r)
}

// ---------------------------------------------------------------- 4. classpath file for javac outside Maven
new File(buildDir, 'android-compile-classpath.txt').text = project.compileClasspathElements.join(File.pathSeparator) + '\n'
new File(buildDir, 'android-test-classpath.txt').text = project.testClasspathElements.join(File.pathSeparator) + '\n'
