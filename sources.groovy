// sources.groovy: run by gmavenplus-plugin after aars.groovy.
// The first commit's files that don't compile yet are named in out-of-build.txt (one path a line,
// from the project root). kotlinc and javac can't leave files out, so the rest of src/main/java is
// linked into target/src, which takes src/main/java's place as a source root; stubs/ is one too.
import java.nio.file.Files

def base = project.basedir
def root = new File(base, 'src/main/java')
def out = new File(project.build.directory, 'src')
def skip = new File(base, 'out-of-build.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
out.deleteDir()
int kept = 0
root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = root.toPath().relativize(f.toPath()).toString()
    if ("src/main/java/$rel".toString() in skip) return
    def link = new File(out, rel)
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath())
    kept++
}
project.compileSourceRoots.remove(root.path)
project.addCompileSourceRoot(out.path)
def stubs = new File(base, 'stubs')
if (stubs.isDirectory()) {
    // stubs/host is the start command's host, which runs the app under Robolectric (a test library):
    // a test source root. Every other stand-in is linked into target/stubs, a main source root.
    def stubsOut = new File(project.build.directory, 'stubs')
    stubsOut.deleteDir()
    stubs.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = stubs.toPath().relativize(f.toPath()).toString()
        if (rel.startsWith('host/')) return
        def link = new File(stubsOut, rel)
        link.parentFile.mkdirs()
        Files.createSymbolicLink(link.toPath(), f.toPath())
    }
    project.addCompileSourceRoot(stubsOut.path)
    def host = new File(stubs, 'host')
    if (host.isDirectory()) project.addTestCompileSourceRoot(host.path)
}
log.info("sources.groovy: $kept files of src/main/java in the build, ${skip.size()} out of it")
