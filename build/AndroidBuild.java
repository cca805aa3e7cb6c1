/*
 * Turns the app's AARs and resources into what the plain Java build needs, with main running every
 * step in a fixed order. First each AAR is extracted, its classes are copied onto the class path,
 * its res is compiled and its package is collected. The compiled zips and packages from that pass
 * feed the single aapt2 link, which also takes the pinned ids written from R$id. The link's R
 * output is then synced into generated-sources and checked against the pins. The unzip and
 * unzipClasses helpers, jetify, which rewrites class constant pools, and writeIfChanged, which
 * keeps timestamps of unchanged files, do the file work, and any failed step throws and ends main.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java build/AndroidBuild.java <basedir> <framework-res.apk>).
 * Puts the AARs' classes on the class path (target/classes, or target/test-classes for test-only AARs; the
 * support-library names some still use renamed to androidx's, as jetifier does),
 * pins every id of src/main/java/com/zalnera/onetimer/R$id.java, links the app's and the AARs' res with
 * Debian's aapt2 into target/resources.ap_ and target/generated-sources/r, checks the generated R.id
 * against R$id, and writes Robolectric's com/android/tools/test_config.properties.
 */
public class AndroidBuild {
    /**
     * Set at the start of main before any other step uses them; base is made absolute, so every
     * path resolved from it is absolute too.
     */
    static Path base, target;

    /**
     * args[0] is the project base directory and args[1] the framework APK passed to aapt2 -I; with
     * fewer arguments the array access throws before anything is written.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        target = base.resolve("target");
        Path work = target.resolve("android");
        // The work tree is wiped on each run so that extracts of AARs no longer listed, and their
        // compiled zips, cannot reach the link step.
        deleteTree(work);
        Files.createDirectories(work);
        // createDirectories returns the path and does nothing if it already exists, so both class
        // output directories are usable here.
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));

        // Each list file holds AAR paths joined by the platform path separator; an absent or blank
        // file gives an empty list, and the build goes on without those AARs.
        List<String> runtime = readClasspath(target.resolve("aar-runtime.txt"));
        List<String> test = readClasspath(target.resolve("aar-test.txt"));
        List<Path> resZips = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        // Runtime AARs come first, then test AARs, and an AAR in both lists is kept once. The
        // runtime.contains check below then sends it to classes, not test-classes.
        LinkedHashSet<String> all = new LinkedHashSet<>(runtime);
        all.addAll(test);
        int n = 0;
        for (String aar : all) {
            // n is used, then incremented, so the directories are aar0, aar1 and so on in list
            // order.
            Path dir = work.resolve("aar" + (n++));
            unzip(Paths.get(aar), dir);
            Path out = runtime.contains(aar) ? classes : testClasses;
            // classes.jar is optional, because a resource-only AAR has none.
            if (Files.exists(dir.resolve("classes.jar"))) unzipClasses(dir.resolve("classes.jar"), out);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    // Jars bundled under libs go to the same output as the AAR's own classes.
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzipClasses(jar, out);
                }
            }
            Path res = dir.resolve("res");
            // A res tree holding only empty directories is skipped, so aapt2 is never run on an
            // input with no files.
            if (Files.isDirectory(res) && hasFiles(res)) {
                patchLStar(res);
                // n has already been incremented here, so aar0's resources go to lib1.zip; the
                // names stay unique, which is all the link step needs.
                Path zip = work.resolve("lib" + n + ".zip");
                run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                resZips.add(zip);
            }
            Path rtxt = dir.resolve("R.txt");
            // The package is only wanted for libraries that declare resources in R.txt. Such an
            // AAR must also have AndroidManifest.xml, or readString throws.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                // Only the first package="..." in the manifest is taken.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // The TreeSet sorts and removes duplicates, so the --extra-packages value is
                // identical from run to run.
                if (m.find()) extraPackages.add(m.group(1));
            }
        }

        // Pins from R$id.java: each constant becomes an id item and a public entry.
        Map<String, Integer> ids = readIds(base.resolve("src/main/java/com/zalnera/onetimer/R$id.java"));
        // The pins sit in a values subdirectory because aapt2 compile --dir expects resource-type
        // folders under the directory it is given.
        Path pins = work.resolve("pins/values");
        Files.createDirectories(pins);
        StringBuilder idXml = new StringBuilder("<resources>\n");
        StringBuilder pubXml = new StringBuilder("<resources>\n");
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            // Example: a constant btn = 0x7f0a0001 yields <item type="id" name="btn"/> here and
            // <public type="id" name="btn" id="0x7f0a0001"/> below. toHexString writes lowercase
            // hex without leading zeros.
            idXml.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
            pubXml.append("  <public type=\"id\" name=\"").append(e.getKey())
                  .append("\" id=\"0x").append(Integer.toHexString(e.getValue())).append("\"/>\n");
        }
        Files.writeString(pins.resolve("rid_items.xml"), idXml.append("</resources>\n"));
        Files.writeString(pins.resolve("rid_public.xml"), pubXml.append("</resources>\n"));

        Path appZip = work.resolve("app.zip");
        // The app's own res is compiled into its own zip so that it can be placed after the
        // libraries in the link order.
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        Path pinZip = work.resolve("pins.zip");
        run("aapt2", "compile", "--dir", work.resolve("pins").toString(), "-o", pinZip.toString());

        // aapt2 writes R into work/r; only what differs reaches generated-sources, so an unchanged
        // R does not make the compiler build the whole app again.
        Path newR = work.resolve("r");
        // newR is emptied first, so only the files of this link are copied and compared below.
        deleteTree(newR);
        Files.createDirectories(newR);
        Path apk = target.resolve("resources.ap_");
        // --auto-add-overlay lets the overlay inputs given with -R define resources that no
        // earlier input declared.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay",
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "--java", newR.toString(), "-o", apk.toString()));
        // The order of the -R inputs is libraries first, then the app, then the pins. Later
        // overlays take precedence over earlier ones.
        for (Path z : resZips) { link.add("-R"); link.add(z.toString()); }
        link.add("-R"); link.add(appZip.toString());
        link.add("-R"); link.add(pinZip.toString());
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        // The packages are joined with ':' as one argument.
        if (!extraPackages.isEmpty()) { link.add("--extra-packages"); link.add(String.join(":", extraPackages)); }
        // run throws on a nonzero exit, so nothing after this point sees a half-written link
        // result.
        run(link.toArray(new String[0]));
        Path gen = target.resolve("generated-sources/r");
        // Relative paths of every file this link produced; the walk below uses them to tell
        // current files from stale ones.
        Set<Path> made = new HashSet<>();
        try (Stream<Path> s = Files.walk(newR)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                made.add(newR.relativize(f));
                // Unchanged files keep their timestamps, so the compiler's stale check does not
                // pick them up.
                writeIfChanged(gen.resolve(newR.relativize(f).toString()), Files.readAllBytes(f));
            }
        }
        // Files in gen that this link did not produce are deleted, for example the R of a package
        // dropped from --extra-packages. Empty directories are left in place.
        if (Files.isDirectory(gen)) {
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    if (!made.contains(gen.relativize(f))) Files.delete(f);
            }
        }

        // The generated R.id must hold R$id's numbers.
        String r = Files.readString(gen.resolve("com/zalnera/onetimer/R.java"));
        // With DOTALL and a lazy match, the group ends at the first line that holds only a closing
        // brace after the class opens, which is the end of the id class.
        Matcher idClass = Pattern.compile("public static final class id \\{(.*?)\\n\\s*\\}", Pattern.DOTALL).matcher(r);
        // Without an id class there is nothing to check against the pins, so the build stops.
        if (!idClass.find()) throw new IllegalStateException("no R.id generated");
        Map<String, Integer> generated = new HashMap<>();
        // Unlike the pattern in readIds, this one expects no spaces around '='.
        Matcher m = Pattern.compile("int (\\w+)=0x([0-9a-fA-F]+);").matcher(idClass.group(1));
        while (m.find()) generated.put(m.group(1), (int) Long.parseLong(m.group(2), 16));
        // Only pinned names are checked; ids that appear only in the generated class are accepted.
        // A pinned name the link did not emit reads as null and fails with "is null".
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            if (!e.getValue().equals(generated.get(e.getKey())))
                throw new IllegalStateException("R.id." + e.getKey() + " is " + generated.get(e.getKey()) + ", R$id says " + e.getValue());
        }

        // The file is written under test-classes so that it is on the test class path.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The manifest path is absolute because base is, and the resource APK is the resources.ap_
        // written by the link above.
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.zalnera.onetimer\n");
    }

    /**
     * The pattern needs exactly "public static final int name = 0x...;" with single spaces. The
     * LinkedHashMap keeps declaration order, so the XML pins follow the source order. A repeated
     * name keeps its first position but takes the last value.
     */
    static Map<String, Integer> readIds(Path file) throws IOException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        Matcher m = Pattern.compile("public static final int (\\w+) = 0x([0-9a-fA-F]+);").matcher(Files.readString(file));
        while (m.find()) ids.put(m.group(1), (int) Long.parseLong(m.group(2), 16));
        return ids;
    }

    /** core >= 1.7 uses android:lStar, which the API 29 framework lacks: use a local attr instead. */
    static void patchLStar(Path res) throws IOException {
        // Every XML file under res is visited, whatever its resource type.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(p, StandardCharsets.UTF_8);
                // Files without the attribute are not rewritten, so their content and timestamps
                // stay as they were.
                if (!x.contains("android:lStar")) continue;
                // The declaration is rewritten before the general replace, since that replace
                // would otherwise leave <attr name="lStar"/> without a format.
                x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"lStar\" format=\"float\"/>");
                x = x.replace("android:lStar", "lStar");
                // Outside styleable declarations, an attribute use such as android:lStar="0.5"
                // ends as app:lStar="0.5". The app namespace is declared inline when the file
                // lacks it. Files containing declare-styleable keep the bare lStar name.
                if (x.contains("xmlns:app=") && !x.contains("<declare-styleable")) x = x.replace(" lStar=", " app:lStar=");
                else if (!x.contains("<declare-styleable")) x = x.replace(" lStar=", " xmlns:app=\"http://schemas.android.com/apk/res-auto\" app:lStar=");
                Files.writeString(p, x, StandardCharsets.UTF_8);
            }
        }
    }

    static List<String> readClasspath(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        // The separator is File.pathSeparator, ':' on Unix and ';' on Windows. The list returned
        // by Arrays.asList cannot grow.
        return Arrays.asList(s.split(File.pathSeparator));
    }

    static boolean hasFiles(Path dir) throws IOException {
        // anyMatch stops the walk at the first regular file.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // After normalize, an entry whose path would resolve outside dir, for example
                // through "..", fails startsWith and is skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only up to the end of the current entry.
                // REPLACE_EXISTING lets a rerun overwrite earlier extracts.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries, such as manifests and signature files, are not copied onto the
                // class path.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                // The whole entry is read into memory so it can be searched, and rewritten if
                // needed, before writing.
                byte[] bytes = in.readAllBytes();
                // ISO-8859-1 maps each byte to one char, so contains finds the byte sequence
                // anywhere in the file. Names starting with "android", which includes androidx and
                // android/support, are never rewritten.
                boolean support = e.getName().endsWith(".class") && !e.getName().startsWith("android")
                        && new String(bytes, StandardCharsets.ISO_8859_1).contains("android/support/");
                writeIfChanged(out, support ? jetify(bytes) : bytes);
            }
        }
    }

    /** What jetifier renames, for the support-library classes that served AARs still name (SmartRefreshLayout, SwipeLayout, RoundedImageView). */
    static final String[][] SUPPORT_TO_ANDROIDX = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
        {"android/support/v4/widget/CursorAdapter", "androidx/cursoradapter/widget/CursorAdapter"},
        {"android/support/v4/widget/SimpleCursorAdapter", "androidx/cursoradapter/widget/SimpleCursorAdapter"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    };

    /** Renames the support-library class names in a class file's constant pool; the rest of the file is kept as it is. */
    static byte[] jetify(byte[] bytes) throws IOException {
        // Parses the class file's constant pool as laid out in the JVM class file format and
        // copies it entry by entry.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The 8 bytes copied here are the magic number, the minor version and the major version.
        out.writeLong(in.readLong());
        // The count is one more than the number of entry slots, because pool indices start at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // The loop walks slot indices, so two-slot entries below advance i once more.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF matches the format of a Utf8 entry, a 2-byte length followed by
                    // modified UTF-8.
                    String text = in.readUTF();
                    // Order matters: the ViewPager rule comes before the general v4/view prefix,
                    // which would otherwise rename it to androidx/core/view/ViewPager. Class names
                    // inside descriptors such as "Landroid/support/annotation/NonNull;" are
                    // renamed as well.
                    for (String[] rename : SUPPORT_TO_ANDROIDX) text = text.replace(rename[0], rename[1]);
                    // A changed length only shifts later bytes, since the pool is read
                    // sequentially and referenced by index. A text that grows past 65535 encoded
                    // bytes makes writeUTF throw.
                    out.writeUTF(text);
                    break;
                // Long and Double take eight bytes and two pool slots.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package hold one 2-byte index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // MethodHandle holds a 1-byte reference kind and a 2-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // The remaining tags (Integer, Float, the field, method and interface method refs,
                // NameAndType, Dynamic and InvokeDynamic) are all four bytes. An unknown tag is
                // read as four bytes as well.
                default: out.writeInt(in.readInt());
            }
        }
        // Everything after the pool refers to it by index, so the raw bytes are copied unchanged
        // and still resolve to the renamed names.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout so one read captures all of the tool's output.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a tool that writes a lot cannot block on a
        // full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The output is printed only on failure, and the command echoed in the message is cut
            // to its first 300 characters.
            throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
        }
    }

    /** Writes the file unless it already holds these bytes, so its time stays and nothing rebuilds for it. */
    static void writeIfChanged(Path out, byte[] bytes) throws IOException {
        // The file is compared by content, not timestamp, so identical bytes leave the file and
        // its modification time untouched.
        if (Files.exists(out) && Arrays.equals(Files.readAllBytes(out), bytes)) return;
        // Parent directories are created so that new package paths under generated-sources or the
        // class output can be written.
        Files.createDirectories(out.getParent());
        Files.write(out, bytes);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Sorting in reverse puts each child path before its parent, so each directory is
            // already empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
