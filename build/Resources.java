// The build's resource step, run by Maven (exec) before compiling, as `java build/Resources.java <project dir>`.
// It unpacks the AARs that Maven copied to target/aars (and target/aars-test) onto the class paths, runs Debian's
// aapt v1 on src/main/res and the AARs' res with every id of the committed R classes pinned, and writes the
// libraries' R classes and the test_config.properties through which Robolectric finds the app.
// aapt v1 needs attr to be type 0x01, and the committed R has anim there and attr at 0x03: aapt runs with the two
// exchanged, and the step exchanges them back in the resource table, the compiled XML files and the R classes.

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Resources {
    /**
     * Passed to aapt with -I, so android: attributes in the app's and the AARs' res resolve
     * against this framework package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Read line by line in pin; each decimal int field of a nested class other than styleable
     * becomes a public.xml entry, so aapt gives every resource the id these files already hold.
     */
    static final String[] PINNED = {"src/main/java/com/ixvivex/sderf/R.java", "src/main/java/androidx/cardview/R.java"};
    /**
     * unpack drops the R.txt of these packages, so writeLibraryR writes no second R class for
     * them.
     */
    static final Set<String> COMMITTED_R = Set.of("com.ixvivex.sderf", "androidx.cardview");

    /**
     * The steps depend on this order: unpacking fills resDirs and rTxts, pin reads the unpacked
     * res, aapt needs the pin folder, swapApk needs aapt's raw.ap_ and writeLibraryR needs aapt's
     * R.txt.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target"), work = target.resolve("aapt");
        // Clearing work first keeps the res or pins of an AAR that is no longer listed away from
        // aapt.
        deleteTree(work);
        Files.createDirectories(work);
        List<Path> resDirs = new ArrayList<>();
        // A TreeMap keeps the written R classes in package order.
        Map<String, String> rTxts = new TreeMap<>();
        // Holds the file names of the main AARs, so an AAR that is also in aars-test is unpacked
        // once, to the main class folder.
        Set<String> main = new HashSet<>();
        // list returns the AARs sorted, so when two jars hold the same entry, the later jar's copy
        // is kept; resDirs follows the same order.
        for (Path aar : list(target.resolve("aars"))) {
            main.add(aar.getFileName().toString());
            unpack(aar, target.resolve("classes"), work, resDirs, rTxts);
        }
        // Test-only AARs add classes alone: with work, resDirs and rTxts null, unpack skips their
        // res and R.txt.
        for (Path aar : list(target.resolve("aars-test")))
            if (!main.contains(aar.getFileName().toString()))
                unpack(aar, target.resolve("test-classes"), null, null, null);

        // aapt takes -S folders left to right and the first match wins, so the app's res overrides
        // the AAR folders; --auto-add-overlay admits resources found only in later folders.
        List<Path> all = new ArrayList<>();
        all.add(base.resolve("src/main/res"));
        all.add(pin(base, work, resDirs));
        all.addAll(resDirs);
        // -m puts R.java in package folders under gen, -F writes the packed resources to raw.ap_,
        // and --output-text-symbols writes the R.txt in work that writeLibraryR reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", work.resolve("gen").toString(), "-F", work.resolve("raw.ap_").toString(),
                "--output-text-symbols", work.toString()));
        for (Path dir : all) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets")))
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        Files.createDirectories(work.resolve("gen"));
        // inheritIO sends aapt's messages to the build output; a non-zero exit stops the step
        // before anything is written from raw.ap_.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        // raw.ap_ still has attr and anim exchanged; swapApk writes the corrected copy to
        // resources.ap_, the file the Robolectric config names.
        Path apk = target.resolve("resources.ap_");
        swapApk(work.resolve("raw.ap_"), apk);
        writeLibraryR(work.resolve("R.txt"), rTxts, target.resolve("generated-sources/aapt"));

        // Robolectric reads this file from the test class path; it names the manifest, the
        // corrected resource APK and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n" + "android_custom_package=com.ixvivex.sderf\n");
    }

    /**
     * A missing folder gives an empty list; only .aar files are returned, sorted by path.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir))
            return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Classes go to the class path; res (rewritten for aapt v1) and R.txt are kept when work is given. */
    static void unpack(Path aar, Path classes, Path work, List<Path> resDirs, Map<String, String> rTxts) throws IOException {
        String name = aar.getFileName().toString().replace(".aar", "");
        // res is null for test-only AARs, which turns off the res branch below.
        Path res = work == null ? null : work.resolve("aar/" + name + "/res");
        String rTxt = null, pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory())
                    continue;
                // && binds tighter than ||, so classes.jar or any .jar under libs/ is expanded
                // into the class folder.
                if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar"))
                    unzipJar(zip.getInputStream(e), classes);
                else if (res != null && n.startsWith("res/")) {
                    // substring(4) drops the leading "res/", so the AAR's folder layout is kept
                    // under this AAR's own res folder.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML files go through rewrite; images and other files are copied byte
                    // for byte.
                    if (n.endsWith(".xml"))
                        data = rewrite(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                } else if (n.equals("R.txt"))
                    rTxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                else if (n.equals("AndroidManifest.xml")) {
                    // The package is taken from the first package attribute in the manifest text;
                    // with none, pkg stays null and the R.txt is dropped.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : null;
                }
            }
        }
        // The folder is added only if the AAR had at least one res file.
        if (res != null && Files.isDirectory(res))
            resDirs.add(res);
        // The R.txt texts of two AARs with the same package are joined with a newline.
        if (rTxts != null && rTxt != null && pkg != null && !rTxt.isBlank() && !COMMITTED_R.contains(pkg))
            rTxts.merge(pkg, rTxt, (x, y) -> x + "\n" + y);
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                // META-INF files and module-info.class stay out of the class folder; Files.copy
                // reads only to the end of the current entry, and a later same-named file replaces
                // the earlier one.
                if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class"))
                    continue;
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** What aapt v1 rejects in these AARs' res: short id items, formats on android: attrs, forward @id references. */
    static String rewrite(String name, String xml) {
        if (name.startsWith("res/values")) {
            // For example, <id name="title"/> or <id name="title"></id> becomes <item type="id"
            // name="title"/>.
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
            // Each attr tag naming an android: attribute loses its format, e.g. <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>; quoteReplacement keeps any $ or \ in the tag literal.
            Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find())
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
            return m.appendTail(sb).toString();
        }
        // In other XML, "@id/x" becomes "@+id/x", declaring the id where it is used; only
        // references right after a double quote match.
        return xml.replace("\"@id/", "\"@+id/");
    }

    /** A res folder with public.xml giving every committed id (anim and attr exchanged) and ids.xml declaring every id. */
    static Path pin(Path base, Path work, List<Path> resDirs) throws IOException {
        // Maps an R field name back to the style's dotted name, e.g. Theme_AppCompat_Light to
        // Theme.AppCompat.Light; a later file's entry for the same key replaces an earlier one.
        Map<String, String> styles = new HashMap<>();
        List<Path> sources = new ArrayList<>(resDirs);
        sources.add(base.resolve("src/main/res"));
        Pattern style = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
        for (Path dir : sources) {
            if (!Files.isDirectory(dir))
                continue;
            try (Stream<Path> s = Files.walk(dir)) {
                // Only files in folders whose name starts with values are read, e.g. values or
                // values-v21.
                for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = style.matcher(Files.readString(p));
                    while (m.find())
                        styles.put(m.group(1).replace('.', '_'), m.group(1));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
        // Only decimal int fields match, so hex literals and int[] arrays are never pinned.
        Pattern type = Pattern.compile("class (\\w+)"), field = Pattern.compile("int (\\w+) = (\\d+);");
        for (String r : PINNED) {
            String t = null;
            for (String line : Files.readAllLines(base.resolve(r))) {
                Matcher m = type.matcher(line);
                if (m.find() && !m.group(1).equals("R"))
                    t = m.group(1);
                m = field.matcher(line);
                // Fields before the first nested class and the styleable arrays are skipped.
                if (t == null || t.equals("styleable") || !m.find())
                    continue;
                String n = t.equals("style") ? styles.getOrDefault(m.group(1), m.group(1)) : m.group(1);
                // The pin is already exchanged, because aapt runs with attr at 0x01: an attr field
                // 2130903045 (0x7f030005) is pinned as 0x7f010005.
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, swap(Integer.parseInt(m.group(2)))));
                // Every pinned id also gets an item in ids.xml, so each public id entry names a
                // declared resource.
                if (t.equals("id"))
                    ids.append(String.format("<item type=\"id\" name=\"%s\"/>\n", n));
            }
        }
        Path dir = work.resolve("pin/values");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("ids.xml"), ids.append("</resources>\n"));
        // Returns the parent of values, a res folder that main passes with -S.
        return dir.getParent();
    }

    /** Exchanges the type ids 0x01 and 0x03 of an app resource id. */
    static int swap(int id) {
        // Ids outside package 0x7f, such as framework ids 0x01xxxxxx, pass unchanged.
        if (id >>> 24 != 0x7f)
            return id;
        int t = id >> 16 & 0xff;
        // For example, 0x7f010004 gives 0x7f030004 and back again; other types are kept, so swap
        // undoes itself.
        return t == 1 ? id & 0xff00ffff | 0x030000 : t == 3 ? id & 0xff00ffff | 0x010000 : id;
    }

    static void swapApk(Path in, Path out) throws IOException {
        // Every entry is copied; the table and the binary XML are changed in place through b,
        // which wraps data.
        try (ZipFile zip = new ZipFile(in.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc"))
                    swapTable(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003)
                    swapXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                // A STORED entry needs its size, compressed size and CRC set before putNextEntry.
                n.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                zo.putNextEntry(n);
                zo.write(data);
                zo.closeEntry();
            }
        }
    }

    static void swapValue(ByteBuffer b, int at) {
        // A Res_value has its dataType at byte 3 and its data at byte 4; only reference and
        // attribute values and their dynamic forms hold resource ids.
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08)
            b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    static void swapTable(ByteBuffer b) {
        // Top-level chunks follow the table header back to back by size; only package chunks
        // (0x0200) change.
        for (int chunk = b.getShort(2); chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            if (b.getShort(chunk) != 0x0200)
                continue;
            // The type string pool offset sits at byte 268 of the package header, after the
            // 256-byte name.
            int typeStrings = chunk + b.getInt(chunk + 268), end = chunk + b.getInt(chunk + 4);
            // The type names are indexed by type id - 1: exchange the offsets of "attr" (0) and "anim" (2).
            int offsets = typeStrings + b.getShort(typeStrings + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 8));
            b.putInt(offsets + 8, first);
            // Byte 16 of the string pool header holds its flags; bit 0 marks the pool as sorted,
            // which is no longer true after the exchange.
            b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1);
            // Type (0x0201) and type spec (0x0202) chunks hold the type id at byte 8; a type spec
            // needs no other change.
            for (int sub = chunk + b.getShort(chunk + 2); sub < end; sub += b.getInt(sub + 4)) {
                int kind = b.getShort(sub);
                if (kind != 0x0201 && kind != 0x0202)
                    continue;
                int id = b.get(sub + 8);
                b.put(sub + 8, (byte) (id == 1 ? 3 : id == 3 ? 1 : id));
                if (kind == 0x0202)
                    continue;
                // entryCount is at byte 12 and entriesStart at byte 16; the offset table follows
                // the header, and -1 marks an absent entry.
                int count = b.getInt(sub + 12), entries = sub + b.getInt(sub + 16), index = sub + b.getShort(sub + 2);
                for (int i = 0; i < count; i++) {
                    int offset = b.getInt(index + 4 * i);
                    if (offset == -1)
                        continue;
                    int entry = entries + offset, size = b.getShort(entry);
                    // Flag bit 0 clear means a simple entry with its Res_value right after the
                    // entry header.
                    if ((b.getShort(entry + 2) & 1) == 0) {
                        swapValue(b, entry + size);
                        continue;
                    }
                    // A complex entry holds its parent at byte 8 and its map count at byte 12;
                    // each 12-byte map is an attribute id followed by a Res_value, and both ids
                    // are exchanged.
                    b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                    int maps = b.getInt(entry + 12);
                    for (int m = entry + size, k = 0; k < maps; k++, m += 12) {
                        b.putInt(m, swap(b.getInt(m)));
                        swapValue(b, m + 4);
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        for (int chunk = b.getShort(2); chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            // 0x0180 is the resource map of attribute ids, 0x0102 an element start whose
            // attributes carry a typed value at byte 12, and 0x0104 a CDATA node with its typed
            // value after a 4-byte index.
            int kind = b.getShort(chunk), body = chunk + b.getShort(chunk + 2);
            if (kind == 0x0180)
                for (int p = body; p < chunk + b.getInt(chunk + 4); p += 4)
                    b.putInt(p, swap(b.getInt(p)));
            else if (kind == 0x0102) {
                int start = body + b.getShort(body + 8), size = b.getShort(body + 10), count = b.getShort(body + 12);
                for (int i = 0; i < count; i++)
                    swapValue(b, start + i * size + 12);
            } else if (kind == 0x0104)
                swapValue(b, body + 4);
        }
    }

    /** An R class per library package, with the names of its R.txt and the ids of the final table. */
    static void writeLibraryR(Path symbols, Map<String, String> rTxts, Path out) throws IOException {
        // Lines such as "int attr colorPrimary 0x7f010004" are keyed "attr colorPrimary", and the
        // value is swapped into the committed layout.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4)
                values.put(f[1] + " " + f[2], swapValues(f[3]));
        }
        // Clearing the output removes the R class of a package that is no longer present.
        deleteTree(out);
        for (Map.Entry<String, String> lib : rTxts.entrySet()) {
            Map<String, Set<String>> types = new TreeMap<>();
            for (String line : lib.getValue().split("\n")) {
                // trim drops a trailing \r; each library symbol keeps its own Java type but takes
                // its value from the final table, and symbols missing there are left out.
                String[] f = line.trim().split(" ", 4);
                String v = f.length == 4 ? values.get(f[1] + " " + f[2]) : null;
                if (v != null)
                    types.computeIfAbsent(f[1], t -> new TreeSet<>()).add(String.format(
                            "        public static final %s %s = %s;\n", f[0], f[2], v.replace("{", "new int[] {")));
            }
            StringBuilder java = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, fields) -> java.append("    public static final class ").append(t).append(" {\n")
                    .append(String.join("", fields)).append("    }\n"));
            Path file = out.resolve(lib.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }
    }

    static String swapValues(String text) {
        // Every lower-case 8-digit hex number is swapped, e.g. "{ 0x7f010000, 0x7f030003 }"
        // becomes "{ 0x7f030000, 0x7f010003 }".
        Matcher m = Pattern.compile("0x[0-9a-f]{8}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find())
            m.appendReplacement(sb, String.format("0x%08x", swap(Integer.parseUnsignedInt(m.group().substring(2), 16))));
        return m.appendTail(sb).toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes files before their folders, so each folder is empty when its
            // turn comes.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }
}
