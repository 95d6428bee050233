/*
 * Build step run by exec-maven-plugin before compiling: puts the classes of the library AARs on the
 * class path, links src/main/res with the AARs' resources through aapt2 into a resource apk, writes
 * the R classes for the app's and the libraries' packages, and the config that Robolectric reads.
 * Args: buildDir baseDir extraPackages(colon-separated) minSdk targetSdk
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * Framework resource apk handed to aapt2 link with -I, so app and library resources can refer
     * to android: attributes and styles without those being copied into the output apk.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute because they are passed to aapt2 and written into the test
        // config below, which must not depend on the working directory.
        Path build = Paths.get(args[0]).toAbsolutePath(), base = Paths.get(args[1]).toAbsolutePath();
        // The LinkedHashSet keeps the given order and drops repeats, since library packages found
        // below are added to this same set.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args[2].split(":")));
        Path android = build.resolve("android");
        Files.createDirectories(android.resolve("flat"));
        // Both lists only ever receive main-scope AARs, in the sorted order, which later becomes
        // the order of -A and -R on the link line.
        List<Path> libFlats = new ArrayList<>(), libAssets = new ArrayList<>(); // AAR assets are merged as Gradle does
        // main must run before test-all, because the test-all filter checks aars/main; main jars
        // are unpacked into classes, test-only jars into test-classes.
        for (String scope : new String[]{"main", "test-all"}) {
            Path dir = build.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            List<Path> aars = new ArrayList<>();
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path p : s)  // test-all holds every scope: keep the test-only ones
                    if (scope.equals("main") || !Files.exists(build.resolve("aars/main").resolve(p.getFileName()))) aars.add(p);
            }
            // Sorting on order() places appcompat and material last: "core.aar" sorts as
            // "acore.aar", "appcompat.aar" as "yappcompat.aar" and "material.aar" as
            // "zmaterial.aar". Their flats are then passed last to -R, where the last conflicting
            // resource wins.
            aars.sort(Comparator.comparing(p -> order(p.getFileName().toString())));
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = android.resolve("aar").resolve(name);
                // An existing unpack directory is reused as it is, so a replaced AAR with the same
                // file name is not read again until build/android/aar is removed.
                if (!Files.isDirectory(out)) unzip(aar, out);
                for (Path jar : jars(out)) unzip(jar, classes);
                if (scope.equals("main") && Files.isDirectory(out.resolve("assets"))) libAssets.add(out.resolve("assets"));
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                Path res = out.resolve("res");
                // Test-scope AARs, and AARs without resources or with an empty res folder, add
                // classes and nothing else: no compile and no R class.
                if (!scope.equals("main") || !Files.isDirectory(res) || isEmpty(res)) continue;
                // Adding the library's manifest package to --extra-packages makes aapt2 also write
                // an R class under that package, with the same ids as the app's R.
                if (pkg != null) packages.add(pkg);
                Path flat = android.resolve("flat").resolve(name + ".flata");
                // Like the unpack directory, the .flata is built once and then reused on later
                // runs while the file exists.
                if (!Files.exists(flat)) run("aapt2", "compile", "--legacy", "--dir", res.toString(), "-o", flat.toString());
                libFlats.add(flat);
            }
        }
        Path appFlat = android.resolve("app.flata");
        // The app's resources are compiled afresh on every run; deleting first keeps an old
        // app.flata from being linked after src/main/res is gone, since the link only checks
        // whether the file exists.
        Files.deleteIfExists(appFlat);
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) run("aapt2", "compile", "--dir", appRes.toString(), "-o", appFlat.toString());
        Path rSrc = build.resolve("generated-sources/r");
        // Emptied on every run so R classes of packages that are no longer passed do not linger
        // among the generated sources.
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        Path apk = android.resolve("resources.ap_");
        // This package is dropped from --extra-packages; it is the same value written as
        // android_custom_package in the config below.
        packages.remove("com.belderix.bta");
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "-o", apk.toString(), "-I", FRAMEWORK,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay",
                "--min-sdk-version", args[3], "--target-sdk-version", args[4], "--java", rSrc.toString(),
                "--extra-packages", String.join(":", packages),
                "--output-text-symbols", android.resolve("R.txt").toString()));
        Path assets = base.resolve("src/main/assets");
        // App assets come before library assets on the link line.
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        for (Path a : libAssets) { link.add("-A"); link.add(a.toString()); }
        for (Path f : libFlats) { link.add("-R"); link.add(f.toString()); }
        // The app's flat is the last -R, so any app resource overrides a library resource with the
        // same name.
        if (Files.exists(appFlat)) { link.add("-R"); link.add(appFlat.toString()); }
        run(link.toArray(new String[0]));
        // Written under classes so it sits on the test class path, where Robolectric looks for
        // com/android/tools/test_config.properties.
        Path config = build.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + apk,
                "android_custom_package=com.belderix.bta"));
    }

    /** Libraries first, the widely overridden ones (appcompat, material) last. */
    static String order(String name) {
        // The prefixes sort as "a" < "y" < "z", so appcompat comes before material and both come
        // after every other library; a name such as "appcompat-resources" also gets the "y"
        // prefix.
        if (name.startsWith("appcompat")) return "y" + name;
        if (name.startsWith("material")) return "z" + name;
        return "a" + name;
    }

    static List<Path> jars(Path aar) throws IOException {
        List<Path> list = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) list.add(aar.resolve("classes.jar"));
        Path libs = aar.resolve("libs");
        if (Files.isDirectory(libs))
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) { s.forEach(list::add); }
        return list;
    }

    /**
     * True only when the directory has no entries at all; a single hidden file counts as content.
     */
    static boolean isEmpty(Path dir) throws IOException {
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir)) { return !s.iterator().hasNext(); }
    }

    /**
     * Finds the package attribute with a regex over the raw text rather than an XML parser, and
     * takes the first match; returns null when the file is missing or no match is found.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF is skipped only when the target's last path element is exactly
                // "classes", for example build/classes; build/test-classes does not match.
                if (e.getName().startsWith("META-INF/") && to.endsWith("classes")) continue;
                Path p = to.resolve(e.getName()).normalize();
                // An entry name such as "../x" normalizes to a path outside the target, and that
                // entry is skipped.
                if (!p.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (java.util.stream.Stream<Path> s = Files.walk(p)) {
            // In reverse order a path's children come before it, so folders are empty by the time
            // they are deleted; a failed delete is ignored.
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so the child cannot block on a full
        // pipe; it is printed only on failure.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The message names the tool and the subcommand, for example "aapt2 link failed".
            throw new IllegalStateException(cmd[0] + " " + cmd[1] + " failed");
        }
    }
}
