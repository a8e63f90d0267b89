// gmavenplus script (phase generate-sources): the sources that both compilers read are src/main/java less the
// files named in build/excluded-sources.txt (one path under src/main/java a line; '#' starts a comment).
import java.nio.file.Files
import java.nio.file.StandardCopyOption

File base = project.basedir
File src = new File(base, 'src/main/java')
File out = new File(project.properties['sources.dir'] as String)
def excluded = new File(base, 'build/excluded-sources.txt').readLines()
    .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
out.deleteDir()
int n = 0
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  String rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
  if (rel in excluded) return
  File o = new File(out, rel); o.parentFile.mkdirs()
  Files.copy(f.toPath(), o.toPath(), StandardCopyOption.COPY_ATTRIBUTES); n++
}
project.compileSourceRoots.remove(src.path)
project.addCompileSourceRoot(out.path)
// stubs/server: the account server stand-in, built with the tests
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)
log.info("sources: ${n} files built, ${excluded.size()} left out (build/excluded-sources.txt)")
