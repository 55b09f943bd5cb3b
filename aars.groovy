// aars.groovy: run by gmavenplus-plugin in the initialize phase.
// Maven puts no AAR on a class path, and its "nearest wins" fails on AndroidX POMs (exact-version
// ranges like [2.8.7], AAR dependencies named without <type>aar</type>). So, as Gradle does:
//  1. collect the coordinates listed in the pom properties android.deps (scope compile) and
//     android.test.deps (scope test) with all their transitive dependencies. Versions: the one named
//     in a list or in a BOM of android.boms wins (a list may name group:artifact alone, to take the
//     BOM's version); else the highest asked for, also by the <dependencyManagement> of the POMs in
//     the graph (AndroidX publishes there the versions its sibling modules must have, e.g. all of
//     androidx.lifecycle at one version); only the winners' dependencies are followed;
//  2. unpack each AAR into target/aar/<g>-<a>-<v>/ and put its classes.jar and libs/*.jar on the class
//     path, also of AARs that the ordinary <dependencies> bring (androidx.test:monitor via Robolectric);
//     where both name a group:artifact, the higher version stays;
//  3. set android.aapt.res (" -S <res dir>" per AAR) and android.aapt.packages (their R packages,
//     ':'-separated) for the aapt step, add target/generated-sources/r as a source root, and list the
//     class path in target/aar/classpath.txt.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyCollectionException
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException

def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = null             // keep every version in the graph: we pick below
rs.ignoreArtifactDescriptorRepositories = true   // only the project's repositories (Central)
def aetherArtifact = { String coords -> new org.eclipse.aether.artifact.DefaultArtifact(coords) }
def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def ga = { a -> a.groupId + ':' + a.artifactId }

// 1. collect: the whole graph with every version in it
def nodes = [:], best = [:], pinned = [:], listed = [] as Set, namedAar = [] as Set, failed = [] as Set
def seen = [] as Set
def walk
walk = { n ->
    def a = n.artifact, k = ga(a)
    if (!seen.add("$k:${a.version}:${a.extension}".toString())) return
    nodes.putIfAbsent("$k:${a.version}".toString(), n)
    if (a.extension == 'aar') namedAar << k
    if (!pinned[k] && (!best[k] || newer(a.version, best[k]))) best[k] = a.version
    n.children.each(walk)
}
def collect = { List<Dependency> deps ->
    def root
    try {
        root = system.collectDependencies(rs, new CollectRequest(deps, null, repos)).root
    } catch (DependencyCollectionException e) {   // versions that a newer one replaces may be missing
        root = e.result.root
        e.result.exceptions.each { x -> def a = x.result?.request?.artifact; if (a) failed << ga(a) }
    }
    root.children.each(walk)
    root.children
}
def list = { String prop -> (project.properties[prop] ?: '').trim().split(/\s+/).findAll() }
list('android.boms').each { bom ->                     // a BOM's versions count as named
    def (g, a, v) = bom.split(':')
    system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(
        new org.eclipse.aether.artifact.DefaultArtifact(g, a, 'pom', v), repos, null))
        .managedDependencies.each { pinned[ga(it.artifact)] = it.artifact.version }
}
def roots = [compile: 'android.deps', test: 'android.test.deps'].collectEntries { scope, prop ->
    def deps = list(prop).collect {                    // group:artifact takes its version from a BOM
        new Dependency(aetherArtifact(it.count(':') == 1 ? "$it:${pinned[it]}" : it), 'compile')
    }
    deps.each { pinned[ga(it.artifact)] = it.artifact.version; listed << ga(it.artifact) }
    [(scope): collect(deps)]
}
best.putAll(pinned)
// follow the winners; raise versions that the winners' <dependencyManagement> asks for, until stable
def closure = [:], constraints = [:]
for (boolean changed = true; changed;) {
    changed = false
    closure.clear()
    ['compile', 'test'].each { scope ->
        def queue = new ArrayDeque(roots[scope])
        while (queue) {
            def k = ga(queue.poll().artifact)
            if (closure.containsKey(k)) continue
            closure[k] = scope
            def key = "$k:${best[k]}".toString()
            if (!nodes[key]) nodes[key] = collect([new Dependency(aetherArtifact(key), 'compile')])[0]
            queue.addAll(nodes[key]?.children ?: [])
        }
    }
    closure.keySet().each { k ->
        def key = "$k:${best[k]}".toString()
        if (!constraints.containsKey(key)) {
            try {
                constraints[key] = system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(
                    aetherArtifact(key), repos, null)).managedDependencies*.artifact
            } catch (e) { constraints[key] = [] }
        }
        constraints[key].each { m ->
            def mk = ga(m)
            if (closure.containsKey(mk) && !pinned[mk] && m.version ==~ /[\w.-]+/ && newer(m.version, best[mk])) {
                best[mk] = m.version
                changed = true
            }
        }
    }
}

// 2. resolve, unpack, put on the class path
def out = new File(project.build.directory, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def result = new LinkedHashSet(), resDirs = [], packages = []
def add = { String g, String a, String v, String scope, File file ->
    if (!file.name.endsWith('.aar')) {
        def art = new DefaultArtifact(g, a, v, scope, 'jar', null, jarHandler)
        art.file = file
        result << art
        return
    }
    def dir = new File(out, "$g-$a-$v".toString()), done = new File(dir, '.unpacked')
    if (!done.exists()) {                                  // unpacked once per clean
        dir.deleteDir()
        new ZipFile(file).withCloseable { z ->
            z.entries().findAll { !it.directory && !it.name.startsWith('jni/') }.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { it << z.getInputStream(e) }
            }
        }
        aapt1Compat(new File(dir, 'res'))
        done.text = ''
    }
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
    jars.findAll { it.isFile() }.eachWithIndex { jar, i ->
        def art = new DefaultArtifact(g, a, v, scope, 'jar', i ? "lib$i" : null, jarHandler)
        art.file = jar
        result << art
    }
    def res = new File(dir, 'res')
    if (res.list()?.length) {
        resDirs << res.path
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
def fetch = { String g, String a, String v, String ext ->
    try {
        system.resolveArtifact(session.repositorySession, new ArtifactRequest(
            new org.eclipse.aether.artifact.DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (ArtifactResolutionException e) { null }
}
def mavenOwn = project.artifacts.collectEntries { [(ga(it)): it] }
mavenOwn.each { k, art ->
    if (closure.containsKey(k) && newer(best[k], art.version)) return      // the AAR side has it newer
    if (closure[k] == 'compile' && art.scope == 'test') art.scope = 'compile' // and needs it to compile
    if (art.type == 'aar') add(art.groupId, art.artifactId, art.version, art.scope, art.file)
    else result << art
}
def missing = (failed - best.keySet()).collect { "$it (no version)" }
closure.each { k, scope ->
    def own = mavenOwn[k]
    if (own && !newer(best[k], own.version)) return                       // Maven's is as new
    def (g, a) = k.split(':')
    def v = best[k]
    def file = (k in namedAar ? ['aar', 'jar'] : ['jar', 'aar']).findResult { fetch(g, a, v, it) }
    if (file) add(g, a, v, scope == 'compile' ? scope : (own?.scope ?: scope), file)
    else if (!fetch(g, a, v, 'pom')) missing << "$k:$v"                   // else a POM-only module
}
result.findAll { ga(it) in listed && it.file.name.endsWith('.jar') }.each { art ->
    def k = ga(art)           // a Kotlin multiplatform root whose POM does not name its JVM part
    def kmp = new ZipFile(art.file).withCloseable { it.getEntry('META-INF/kotlin-project-structure-metadata.json') }
    if (kmp && !['-android', '-jvm'].any { closure.containsKey(k + it) || mavenOwn.containsKey(k + it) })
        log.warn("aars.groovy: $k:${art.version} holds no classes: name $k-android or $k-jvm")
}
if (missing) throw new IllegalStateException("aars.groovy: not served (name a served version in android.deps): $missing")
project.resolvedArtifacts = result
new File(out, 'classpath.txt').text = result.collect { "$it.groupId:$it.artifactId:$it.version:$it.scope $it.file" }.join('\n')

// 3. for aapt
project.properties['android.aapt.res'] = resDirs.collect { " -S $it" }.join('')
project.properties['android.aapt.packages'] = packages.unique().join(':')
project.addCompileSourceRoot("${project.build.directory}/generated-sources/r")
log.info("aars.groovy: ${closure.size()} Android libraries and their dependencies, " +
         "${resDirs.size()} with resources, ${result.size()} class path entries")

// Debian's aapt is v1 and its framework-res.apk is API 29: rewrite what newer AARs write for aapt2
def aapt1Compat(File res) {
    if (!res.isDirectory()) return
    // resources for API 30+ name attributes that API 29 lacks (values-v31: android:windowSplashScreen*)
    res.eachDir { d -> def m = d.name =~ /-v(\d+)/; if (m && m[0][1].toInteger() > 29) d.deleteDir() }
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
        def text = f.text
        def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        // android:lStar is API 31: an own attr of that name keeps the R field
                        // ColorStateListItem_android_lStar that core's code reads
                        .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if (fixed != text) f.text = fixed
    }
}
