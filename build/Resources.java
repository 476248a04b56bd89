// Build step (run by the pom with the java launcher): puts the classes of the AARs on the class paths,
// then has Debian's aapt make the R classes and the resource apk that Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Resources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The single argument is the project directory; everything is read from and written under
        // its target directory.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        // An AAR counts as main only if its file name is also in aars/main. Only aars/test is
        // walked, so a name found only in aars/main is never unpacked.
        Set<String> mainAars = new TreeSet<>(list(target.resolve("aars/main")));
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (String name : list(target.resolve("aars/test"))) {
            boolean main = mainAars.contains(name);
            // androidx (brought by play-services) repeats the support libraries' resources: only its classes are taken
            boolean resources = main && !name.startsWith("androidx.");
            Path classes = target.resolve(main ? "classes" : "test-classes");
            try (ZipFile aar = new ZipFile(target.resolve("aars/test").resolve(name).toFile())) {
                Path res = target.resolve("aar-res").resolve(name);
                for (ZipEntry e : Collections.list(aar.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(aar.getInputStream(e), classes);
                    } else if (resources && n.startsWith("res/") && !e.isDirectory()) {
                        copy(aar.getInputStream(e), res.resolve(n));
                    }
                }
                // A directory is added to resDirs only if at least one res/ file was copied out.
                // This keeps aapt from getting an -S for a missing path.
                if (resources && Files.isDirectory(res.resolve("res"))) {
                    resDirs.add(res.resolve("res").toString());
                    ZipEntry m = aar.getEntry("AndroidManifest.xml");
                    // The package name is read by regex from the AAR's text manifest. If nothing
                    // matches, that library gets no R class of its own.
                    Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(aar.getInputStream(m).readAllBytes()));
                    if (p.find()) packages.add(p.group(1));
                }
            }
        }
        // cp.txt lists the jars from jars.txt first, then target/classes, joined by the platform's
        // path separator.
        Files.writeString(target.resolve("cp.txt"), Files.readString(target.resolve("jars.txt")).trim() + File.pathSeparator + target.resolve("classes"));
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), assets = base.resolve("src/main/assets");
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        // aapt gives precedence to the first -S directory. The app's own res therefore overrides
        // the libraries. --auto-add-overlay lets the later directories add resources the app
        // lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(), "-A", assets.toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from the test class path to find the manifest, the resource
        // apk, the assets and the package of R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.app.ui\n");
    }

    static List<String> list(Path dir) throws IOException {
        // Sorting fixes the order of resDirs, and with it which library's resource wins when two
        // define the same one.
        try (var s = Files.list(dir)) { return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).sorted().toList(); }
    }

    static void unjar(InputStream in, Path to) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF entries are skipped so the manifests and signatures of several jars don't
            // overwrite each other in the shared directory.
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(jar, to.resolve(e.getName()));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // Files.copy reads only to the end of the current entry and leaves the stream open. This
        // lets unjar go on to the next entry.
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
