/*
 * Builds a single aapt package command line and runs it. The command covers the app's manifest and
 * resources, assets when present, each main-scope AAR's extracted res folder, and an
 * --extra-packages list of those AARs' manifest packages. Along the way, the jars inside each AAR
 * are expanded into the scope's class folder, and a later file with the same path replaces an
 * earlier one.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin): unpacks the classes of every AAR library that
 * copy-dependencies left in target/aar/main (into target/classes) and target/aar/test (into
 * target/test-classes), then runs aapt once over the app's resources and the AARs' resources to
 * generate R and target/resources.apk for Robolectric.
 * Usage: java tools/Aapt.java TARGET_DIR
 */
public class Aapt {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.apk").toString(), "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String scope : new String[]{"main", "test"}) {
            File[] aars = target.resolve("aar/" + scope).toFile().listFiles();
            // listFiles gives null when the scope folder does not exist, meaning no AARs of that
            // scope were copied.
            if (aars == null) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (File aar : aars) {
                Path res = target.resolve("aar-res/" + aar.getName());
                String aarPackage = null;
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        String name = entry.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unzip(zip.getInputStream(entry), classes);
                        } else if (scope.equals("main") && name.startsWith("res/") && !entry.isDirectory()) {
                            // The entry name keeps its res/ prefix, so files land under
                            // aar-res/NAME/res, which is the folder passed to aapt.
                            copy(zip.getInputStream(entry), res.resolve(name), entry.getTime());
                        } else if (scope.equals("main") && name.equals("AndroidManifest.xml")) {
                            // Only the first package attribute in the manifest text is taken.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(entry).readAllBytes()));
                            if (m.find()) aarPackage = m.group(1);
                        }
                    }
                }
                // Only main-scope AARs ever copy resources, so test AARs and resource-less AARs
                // add neither a -S folder nor a package.
                if (res.resolve("res").toFile().exists()) {
                    command.add("-S");
                    command.add(res.resolve("res").toString());
                    // One package is kept per added resource folder, so aapt also writes an R
                    // class for that library's package.
                    packages.add(aarPackage);
                }
            }
        }
        if (new File("src/main/assets").exists()) {
            command.add("-A");
            command.add("src/main/assets");
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        // aapt needs the -J folder to exist before it writes R.java there.
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process process = new ProcessBuilder(command).inheritIO().start();
        // Passes aapt's exit status on, so a failed aapt run fails the Maven build.
        System.exit(process.waitFor());
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Copying from the ZipInputStream reads only the current entry's bytes.
                if (!entry.isDirectory()) copy(zip, dir.resolve(entry.getName()), entry.getTime());
            }
        }
    }

    static void copy(InputStream in, Path file, long time) throws IOException {
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        // ZipEntry.getTime returns -1 when the entry has no time, so the file then keeps the copy
        // time.
        if (time > 0) file.toFile().setLastModified(time);
    }
}
