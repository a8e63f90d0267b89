// gmavenplus script (phase process-classes): builds the native engine stand-in (stubs/engine/*.c) with gcc into
// target/native/libtitan.so, which GameApp's System.loadLibrary finds through -Djava.library.path (surefire argLine).
File base = project.basedir
File out = new File(project.build.directory, 'native'); out.mkdirs()
File lib = new File(out, 'libtitan.so')
def sources = new File(base, 'stubs/engine').listFiles().findAll { it.name.endsWith('.c') }
if (lib.isFile() && sources.every { it.lastModified() < lib.lastModified() }) return
File javaHome = new File(System.getProperty('java.home'))
if (!new File(javaHome, 'include/jni.h').isFile()) javaHome = javaHome.parentFile   // a JRE inside the JDK
def cmd = ['gcc', '-shared', '-fPIC', '-O2', '-Wall', "-I${javaHome}/include", "-I${javaHome}/include/linux",
           '-o', lib.path] + sources*.path
def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
String text = p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("gcc failed:\n${text}")
log.info("engine stand-in: ${lib}")
