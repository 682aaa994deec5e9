/*
 * Turns the AAR dependencies that Maven copied under target into class files, a resource APK, R
 * sources and a Robolectric config, with main running the steps in a fixed order. All methods
 * share the static target path, which main sets before anything else. Relative paths such as
 * src/main/res resolve against the working directory, so the script must run from the project
 * root. packageResources returns aapt's symbol table, which writeLibraryR and checkCommittedR both
 * read, so it must run before them. Unpacked AARs are cached across runs by marker files, while
 * lib-res, aapt-r and library-r are deleted and rebuilt every run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The Android part of the Maven build, run at generate-sources as {@code java build/AndroidBuild.java
 * target}. Maven copies the AARs to target/aar/main and target/aar/test; this step then
 * <ol>
 *   <li>unpacks each AAR's classes onto target/classes (test-only AARs onto target/test-classes),</li>
 *   <li>rewrites copies of the library res folders into a form Debian's aapt 1 accepts,</li>
 *   <li>packages src/main/res with them into target/rhai-res.apk,</li>
 *   <li>writes one R class per library package with aapt's ids,</li>
 *   <li>fails when aapt's id for a name in the committed R.java differs from the committed one,</li>
 *   <li>writes Robolectric's test_config.properties.</li>
 * </ol>
 */
public class AndroidBuild {

    /**
     * Absolute path of the platform resource APK, passed to aapt with -I so that attrs in the
     * android: namespace resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * writeLibraryR skips any AAR that declares this package, because the committed
     * src/main/java/pub/rh/rhai/R.java already holds that class; the Robolectric config names it
     * as the custom package.
     */
    static final String APP_PACKAGE = "pub.rh.rhai";

    /**
     * Absolute target folder, set once by main from args[0]; every step resolves its outputs
     * against it, so no other method may run first.
     */
    static Path target;

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        Path aarDir = target.resolve("aar");
        // Sorted names of the main AARs, used only to decide, for each test AAR, which folder it
        // is read from and where its classes go.
        Set<String> mainNames = names(aarDir.resolve("main"));
        List<Library> libraries = new ArrayList<>();
        // Only names in the test folder are visited, so a main AAR is unpacked only when Maven
        // also copied it to test. A name in both is read from main and lands on target/classes; a
        // name only in test lands on test-classes.
        for (String name : names(aarDir.resolve("test"))) {
            boolean main = mainNames.contains(name);
            Library lib = unpack(aarDir.resolve(main ? "main" : "test").resolve(name),
                    target.resolve(main ? "classes" : "test-classes"));
            // Test-only AARs contribute classes but no resources, so they never reach aapt or the
            // library R classes.
            if (main) {
                libraries.add(lib);
            }
        }
        // aapt's symbols keyed "type name", e.g. "id btn_login"; both later steps look values up
        // in this map.
        Map<String, String> ids = packageResources(libraries);
        writeLibraryR(libraries, ids);
        checkCommittedR(ids);
        writeTestConfig();
    }

    /**
     * Lists only the top level of dir and keeps .aar names in a TreeSet, so libraries come out
     * alphabetical on every run, and with them the macro overrides and aapt's -S order.
     */
    static Set<String> names(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar"))
                    .collect(Collectors.toCollection(java.util.TreeSet::new));
        }
    }

    /** One unpacked AAR: its folder and its package. */
    static class Library {
        /**
         * Unpack folder target/aar-x/<name>, holding the jars, res, R.txt and AndroidManifest.xml
         * as found in the AAR.
         */
        Path dir;
        /**
         * Taken from the first package attribute in the AAR manifest, or null when the manifest is
         * absent or has none; a null keeps the library out of writeLibraryR.
         */
        String pkg;
    }

    // ------------------------------------------------------------------------------------------
    // 1. Classes

    static Library unpack(Path aar, Path classesDir) throws IOException {
        // Drops the suffix, e.g. core-1.9.0.aar gives core-1.9.0, which names both the unpack
        // folder and the marker file in classesDir.
        String name = aar.getFileName().toString().replace(".aar", "");
        Library lib = new Library();
        lib.dir = target.resolve("aar-x").resolve(name);
        Path done = lib.dir.resolve(".done");
        // Both markers must exist to skip the work: .done shows the unpack finished, and the
        // marker in classesDir shows the classes are still there even if only that folder was
        // wiped. If either is missing, the whole AAR is unpacked again.
        if (!Files.exists(done) || !Files.exists(classesDir.resolve(".aar-" + name))) {
            // Clears any half-finished earlier unpack so stale res files or jars cannot linger.
            deleteTree(lib.dir);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    if (e.isDirectory()) {
                        continue;
                    }
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        Path jar = lib.dir.resolve(n);
                        copy(zip.getInputStream(e), jar);
                        unpackJar(jar, classesDir);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        copy(zip.getInputStream(e), lib.dir.resolve(n));
                    }
                }
            }
            // Markers are written only after every entry was copied, so an exception midway leaves
            // no .done and the next run starts over.
            Files.createDirectories(classesDir);
            Files.writeString(classesDir.resolve(".aar-" + name), "");
            Files.writeString(done, "");
        }
        Path manifest = lib.dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            // A plain regex rather than an XML parser: it takes the first package="..." text
            // anywhere in the file.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            lib.pkg = m.find() ? m.group(1) : null;
        }
        return lib;
    }

    static void unpackJar(Path jar, Path classesDir) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String n = e.getName();
                // Skips module descriptors, META-INF/versions entries and the jar manifest; every
                // other file entry, class or resource, is written, overwriting whatever an earlier
                // jar put at the same path.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                        || n.equals("META-INF/MANIFEST.MF")) {
                    continue;
                }
                byte[] bytes = zip.getInputStream(e).readAllBytes();
                if (n.endsWith(".class")) {
                    // Patches the array in place before it is written, so the file on disk carries
                    // any changed version.
                    markJava6(bytes);
                }
                Path out = classesDir.resolve(n);
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }

    /**
     * Some SDK class files are Java 7 (major 51) without stack map frames, which the JVM's verifier
     * refuses. Where a class has neither a StackMapTable nor invokedynamic constants, marking it Java
     * 6 lets the older verifier check it instead.
     */
    static void markJava6(byte[] b) {
        // Bytes 6 and 7 hold the big-endian major version, e.g. 0x00 0x33 gives 51; any other
        // version leaves the class untouched. Fewer than 10 bytes cannot hold the constant pool
        // count.
        if (b.length < 10 || (b[6] << 8 | (b[7] & 0xff)) != 51) {
            return;
        }
        // constant_pool_count is one more than the number of entries, so the loop visits indexes 1
        // to count - 1.
        int count = (b[8] & 0xff) << 8 | (b[9] & 0xff);
        // The first pool entry starts after magic, minor, major and count (4+2+2+2 bytes).
        int pos = 10;
        for (int i = 1; i < count; i++) {
            // Each entry is a tag byte plus a body whose size depends on the tag; pos must step
            // exactly past it, or every later tag is read from the wrong offset.
            int tag = b[pos] & 0xff;
            switch (tag) {
                case 1:
                    int len = (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff);
                    // A Utf8 constant spelling StackMapTable is taken as proof that the class has
                    // frames, so it stays at 51. Two length bytes plus the text give the step of 3
                    // + len.
                    if (new String(b, pos + 3, len, StandardCharsets.UTF_8).equals("StackMapTable")) {
                        return;
                    }
                    pos += 3 + len;
                    break;
                // MethodHandle, MethodType and InvokeDynamic entries exist only from version 51
                // on, so such a class cannot be marked 50.
                case 15: case 16: case 18:
                    return;
                // Class and String entries: the tag plus a two-byte index.
                case 7: case 8:
                    pos += 3;
                    break;
                // Long and Double take the tag plus 8 bytes and use two pool slots, hence the
                // extra i++; e.g. a Long at index 3 makes the next entry index 5.
                case 5: case 6:
                    pos += 9;
                    i++;
                    break;
                // Integer, Float, the three member refs and NameAndType all carry 4 bytes after
                // the tag.
                default:
                    pos += 5;
            }
        }
        // Reached only when the whole pool was scanned with no reason to stop: major 51 becomes
        // 50.
        b[7] = 50;
    }

    // ------------------------------------------------------------------------------------------
    // 2-3. Resources

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    /**
     * Captures the opening tag, body and closing tag of each declare-styleable; DOTALL with a lazy
     * body lets a match span lines yet stop at the first closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Matches one attr in a styleable body, self-closing or with child elements, with name allowed
     * anywhere among its attributes; group 1 is the name.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s+(?:[^>]*?\\s)?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ID_REF = Pattern.compile("@id/([A-Za-z0-9_.]+)");

    /** Rewrites the library res folders, runs aapt and returns aapt's ids by "type name". */
    static Map<String, String> packageResources(List<Library> libraries) throws Exception {
        Path libRes = target.resolve("lib-res");
        deleteTree(libRes);
        // Macros are defined in one file and used in others, so all are read before any rewrite.
        Map<String, String> macros = new LinkedHashMap<>();
        for (Library lib : libraries) {
            for (Path f : xmlFiles(lib.dir.resolve("res"))) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) {
                    // A macro name defined in two files keeps the value read last, with libraries
                    // walked in name order.
                    macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        // Sorted so that extra.xml lists each referenced id once, in a stable order.
        Set<String> idRefs = new java.util.TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        for (Library lib : libraries) {
            Path res = lib.dir.resolve("res");
            if (!Files.isDirectory(res)) {
                continue;
            }
            Path out = libRes.resolve(lib.dir.getFileName());
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // First path element under res, e.g. values-v21 for res/values-v21/values.xml.
                    String folder = res.relativize(f).getName(0).toString();
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    // Folders qualified for API 30 or higher are not copied at all: values-v31 is
                    // skipped, while values-v21 and drawable-anydpi-v24 are kept.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
                        continue;
                    }
                    Path dest = out.resolve(res.relativize(f).toString());
                    Files.createDirectories(dest.getParent());
                    if (!f.toString().endsWith(".xml")) {
                        Files.copy(f, dest);
                        continue;
                    }
                    // Only folders starting with values get the structural rewrites; layouts and
                    // drawables only get their macros inlined.
                    String text = rewrite(Files.readString(f), folder.startsWith("values"), macros);
                    Matcher m = ID_REF.matcher(text);
                    while (m.find()) {
                        idRefs.add(m.group(1));
                    }
                    Files.writeString(dest, text);
                }
            }
            // Each library adds its own -S folder; one without a res folder adds none.
            resDirs.add(out.toString());
        }
        // Declares the local attr that rewrite puts in place of android:lStar, plus an id item for
        // every @id/ name seen, so references to ids that no values file defines still resolve.
        StringBuilder extra = new StringBuilder("<resources>\n  <attr name=\"android_lStar\" format=\"float\"/>\n");
        for (String id : idRefs) {
            extra.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Path extraValues = libRes.resolve("_extra/values/extra.xml");
        Files.createDirectories(extraValues.getParent());
        Files.writeString(extraValues, extra.append("</resources>\n").toString());
        resDirs.add(libRes.resolve("_extra").toString());

        Path rOut = target.resolve("aapt-r");
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // src/main/res is the first -S folder and the library folders follow. --auto-add-overlay
        // lets later folders add resources that earlier ones lack, and -m with -J writes R.java
        // into per-package folders under aapt-r.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-S", "src/main/res"));
        for (String d : resDirs) {
            cmd.add("-S");
            cmd.add(d);
        }
        // --output-text-symbols puts the R.txt read below into aapt-r, and -F writes the resource
        // APK that the Robolectric config points at.
        cmd.addAll(Arrays.asList("-J", rOut.toString(), "--output-text-symbols", rOut.toString(),
                "-F", target.resolve("rhai-res.apk").toString()));
        // aapt prints to this console; a non-zero exit stops the build before any R class is
        // written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String> ids = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rOut.resolve("R.txt"))) {
            // Each line holds java type, resource type, name and value, e.g. int[] styleable Foo {
            // 0x7f010000, 0x7f010001 } gives key styleable Foo with the braced list as value; the
            // limit of 4 keeps the spaces inside that list.
            String[] parts = line.split(" ", 4);
            ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        return ids;
    }

    /**
     * Inlines macros in any XML text, then, only for values files, rewrites id, percent dimen and
     * declare-styleable entries.
     */
    static String rewrite(String text, boolean values, Map<String, String> macros) {
        for (Map.Entry<String, String> e : macros.entrySet()) {
            // Replacing only where the reference ends at a quote or a tag keeps @macro/a from
            // matching inside @macro/ab; e.g. with macro m valued ?attr/x, text="@macro/m" becomes
            // text="?attr/x".
            text = text.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                    .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
        }
        if (!values) {
            return text;
        }
        // Removes the definitions themselves, with their trailing whitespace, once their values
        // have been inlined.
        text = MACRO.matcher(text).replaceAll("");
        // e.g. <id name="x"/> becomes <item type="id" name="x"/>.
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // e.g. <dimen name="w">50%</dimen> becomes a fraction item holding 50%; dimens without a
        // percent sign are left alone.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
        Matcher s = STYLEABLE.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (s.find()) {
            // Duplicates are tracked per styleable, so the same attr may still appear in different
            // styleables.
            Set<String> seen = new LinkedHashSet<>();
            Matcher a = ATTR.matcher(s.group(2));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String name = a.group(1);
                String attr = a.group();
                // A name already seen in this styleable is dropped; the first occurrence wins.
                if (!seen.add(name)) {
                    attr = "";
                } else if (name.equals("android:lStar")) {
                    // Points at the local attr declared in extra.xml instead of the framework one.
                    attr = "<attr name=\"android_lStar\"/>";
                } else if (name.startsWith("android:")) {
                    // Other framework attrs keep their reference but lose any format attribute.
                    attr = attr.replaceAll("\\s+format=\"[^\"]*\"", "");
                }
                // quoteReplacement keeps dollar signs and backslashes in the attr text from being
                // read as group references.
                a.appendReplacement(body, Matcher.quoteReplacement(attr));
            }
            a.appendTail(body);
            s.appendReplacement(sb, Matcher.quoteReplacement(s.group(1) + body + s.group(3)));
        }
        s.appendTail(sb);
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // 4. Library R classes

    static void writeLibraryR(List<Library> libraries, Map<String, String> ids) throws IOException {
        Path out = target.resolve("generated-sources/library-r");
        deleteTree(out);
        // type -> lines, per package; several AARs may share one package.
        Map<String, Map<String, Set<String>>> packages = new TreeMap<>();
        for (Library lib : libraries) {
            Path rTxt = lib.dir.resolve("R.txt");
            // No R class is made for a library without a package, one declaring the app package,
            // or one lacking R.txt.
            if (lib.pkg == null || lib.pkg.equals(APP_PACKAGE) || !Files.exists(rTxt)) {
                continue;
            }
            // AARs with the same package share this map, so their fields merge into one R.java.
            Map<String, Set<String>> types = packages.computeIfAbsent(lib.pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] parts = line.split(" ", 4);
                // Lines with fewer than four parts, such as blank ones, are skipped.
                if (parts.length < 4) {
                    continue;
                }
                boolean array = parts[0].equals("int[]");
                // The library's own R.txt supplies only names and java types; values come from
                // aapt's symbols, so they match rhai-res.apk.
                String value = ids.get(parts[1] + " " + parts[2]);
                if (value == null) {
                    // A name aapt never produced gets 0, or an empty array for int[], so the class
                    // still compiles.
                    value = array ? "{ }" : "0";
                }
                // A TreeSet keeps one copy of a line that two AARs both produce and sorts fields
                // by their text; e.g. int id foo becomes public static int foo = <aapt value>;.
                types.computeIfAbsent(parts[1], k -> new java.util.TreeSet<>()).add("    public static "
                        + parts[0] + " " + parts[2] + " = " + (array ? "new int[] " : "") + value + ";");
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> p : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : p.getValue().entrySet()) {
                // One nested class per resource type, sorted by type name.
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String line : t.getValue()) {
                    sb.append(line).append('\n');
                }
                sb.append("  }\n");
            }
            // Follows the package path, e.g. androidx.core goes to androidx/core/R.java under
            // library-r.
            Path file = out.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
    }

    // ------------------------------------------------------------------------------------------
    // 5. The committed R.java against aapt's ids

    static void checkCommittedR(Map<String, String> ids) throws IOException {
        String r = Files.readString(Paths.get("src/main/java/pub/rh/rhai/R.java"));
        // Group 1 is set on a class header, groups 2 and 3 on an int field with a hex value; int[]
        // fields and non-hex values are never checked.
        Matcher m = Pattern.compile("class (\\w+) \\{|public static int (\\w+) = (0x[0-9a-fA-F]+);").matcher(r);
        String type = null;
        List<String> wrong = new ArrayList<>();
        while (m.find()) {
            if (m.group(1) != null) {
                // The class header seen last names the type of the fields that follow, e.g. fields
                // after class id are looked up as "id name".
                type = m.group(1);
                continue;
            }
            String got = ids.get(type + " " + m.group(2));
            // Compared as numbers, so 0x7F080001 and 0x7f080001 agree; a name aapt lacks is
            // reported as aapt null.
            if (got == null || Long.decode(got).longValue() != Long.decode(m.group(3)).longValue()) {
                wrong.add(type + "." + m.group(2) + " committed " + m.group(3) + ", aapt " + got);
            }
        }
        // Every mismatch is gathered before failing, so one run lists all stale ids.
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("aapt's ids differ from the committed R.java:\n  "
                    + String.join("\n  ", wrong));
        }
        System.out.println("[android-build] committed R.java ids match aapt's");
    }

    // ------------------------------------------------------------------------------------------
    // 6. Robolectric

    static void writeTestConfig() throws IOException {
        // Created even when empty so the assets path written into the config exists.
        Path assets = target.resolve("assets");
        Files.createDirectories(assets);
        // Robolectric reads this file from the test classpath at
        // com/android/tools/test_config.properties.
        Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        // Every path is absolute, so tests find the manifest, APK and assets whatever their
        // working directory.
        Files.writeString(file, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("rhai-res.apk")
                + "\nandroid_merged_assets=" + assets
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    // ------------------------------------------------------------------------------------------

    static List<Path> xmlFiles(Path dir) throws IOException {
        // A library without a res folder yields no files rather than an exception.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static void copy(InputStream in, Path dest) throws IOException {
        Files.createDirectories(dest.getParent());
        // try (in) closes the entry stream even when the write fails.
        try (in) {
            Files.write(dest, in.readAllBytes());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent, so each folder is empty by
            // the time it is deleted.
            for (Path p : s.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
