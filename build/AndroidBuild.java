// Build step run by Maven (generate-sources): rewrites the AARs that are built on android.support to androidx
// with jetifier, puts every AAR's classes on the class path, compiles src/main/res with all the libraries'
// resources through Debian's aapt (which writes R), and tells Robolectric where the manifest and resources are.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), out = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        Path classes = out.resolve("classes"), testClasses = out.resolve("test-classes");
        Path jetified = out.resolve("aar"), gen = out.resolve("generated-sources/r");
        Files.createDirectories(jetified);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        Processor processor = null;
        for (Path aar : list(out.resolve("aar-in"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path converted = jetified.resolve(name + ".aar"), dir = jetified.resolve(name);
            if (!Files.exists(dir)) {
                if (processor == null) {
                    processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, true, false, false, null);
                }
                processor.transform2(Collections.singleton(new FileMapping(aar.toFile(), converted.toFile())), true, false);
                unzip(converted, dir);
            }
            unpackClasses(dir, classes);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && list(res).size() > 0) {
                command.add("-S");
                command.add(res.toString());
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        for (Path aar : list(out.resolve("aar-test"))) {
            Path dir = jetified.resolve("test-" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.exists(dir)) unzip(aar, dir);
            unpackClasses(dir, testClasses);
        }
        Files.createDirectories(gen);
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            command.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        Path apk = out.resolve("resources.ap_");
        command.addAll(List.of("-I", frameworkRes, "-J", gen.toString(), "--extra-packages", String.join(":", packages),
                "-F", apk.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=com.fenletia.piclock\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            List<Path> l = new ArrayList<>(s.toList());
            Collections.sort(l);
            return l;
        }
    }

    /** The AAR's classes.jar and libs/*.jar, unpacked into the class directory. */
    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        jars.addAll(list(aarDir.resolve("libs")));
        for (Path jar : jars) unzip(jar, classes);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
