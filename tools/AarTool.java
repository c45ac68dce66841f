/*
 * Build helper run by exec-maven-plugin in generate-sources (JDK single-file program: `java AarTool.java ...`).
 * No dependencies beyond the JDK; the only external tool is Debian's aapt2 (package aapt, platform-29 framework).
 *
 * What it does, in order:
 *  1. Unpacks every AAR named in the ordered class-path files written by maven-dependency-plugin:build-classpath
 *     (main AARs: compile+runtime scope; test AARs: test scope only) into <work>/<file-name>/.
 *  2. Extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test),
 *     which is how AAR classes reach the Kotlin/Java compile class path and the Surefire class path.
 *  3. Copies each main AAR's res/ to <work>/<name>/res-aapt1/ in the plain syntax that aapt v1 also reads (macros
 *     expanded, ...), dropping resource folders for API > 29 and framework attrs newer than API 29: Debian's
 *     framework-res.apk, which aapt2 links against, is API 29.
 *  4. Runs `aapt2 compile` on app res and each AAR's rewritten res, then one `aapt2 link` (overlays, the app's last),
 *     producing the resource APK Robolectric loads (android_resource_apk) and R.txt with the final ids.
 *  5. Writes one R.java per AAR package (the names in that AAR's R.txt, the values from the final R.txt),
 *     so library code's references to e.g. androidx.appcompat.R$attr resolve to the final ids.
 *     The app's own R is NOT generated: the project keeps a hand-written R.java whose ids res/values/public.xml pins.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarTool {
    static Map<String, String> opts = new HashMap<>();
    static List<String> MISSING_LOG = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i += 2) opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(opt("work"));
        Path classes = Paths.get(opt("classes"));
        Path testClasses = Paths.get(opt("test-classes"));
        Path rOut = Paths.get(opt("r-out"));
        deleteTree(work);
        deleteTree(rOut);
        Files.createDirectories(work);

        List<Path> mainAars = readClasspathFile(Paths.get(opt("main-aars")));
        List<Path> testAars = readClasspathFile(Paths.get(opt("test-aars")));
        testAars.removeAll(mainAars);

        List<Path> mainDirs = new ArrayList<>();
        for (Path aar : mainAars) mainDirs.add(unpackAar(aar, work, classes));
        for (Path aar : testAars) unpackAar(aar, work.resolve("test"), testClasses);

        // --- resources: rewrite for the API-29 framework --------------------------------------------------------------
        Map<String, String> macros = new HashMap<>();
        for (Path d : mainDirs) collectMacros(d.resolve("res"), macros);
        List<Path> resDirs = new ArrayList<>();
        for (Path d : mainDirs) {
            Path res = d.resolve("res");
            if (!Files.isDirectory(res) || isEmptyDir(res)) continue;
            Path fixed = d.resolve("res-aapt1");
            rewriteRes(res, fixed, macros);
            if (!isEmptyDir(fixed)) resDirs.add(fixed);
        }

        // --- aapt2: compile each res folder, then link (app res last, so it overrides the libraries) ------
        // aapt2 rather than aapt v1: v1 insists that attr is type 1, while the hand-written ids (e.g. attr 0x7f04...)
        // follow aapt2's type order; aapt2 honours every type of the app's res/values/public.xml.
        Path apk = Paths.get(opt("apk"));
        Files.createDirectories(apk.getParent());
        Path symbolsDir = work.resolve("symbols");
        Files.createDirectories(symbolsDir);
        if (!Files.isRegularFile(Paths.get(opt("framework"))))
            throw new IllegalStateException(opt("framework") + " missing: apt-get install aapt android-framework-res");
        Path appRes = Paths.get(opt("res"));
        List<Path> compileDirs = new ArrayList<>(resDirs);
        Collections.reverse(compileDirs); // Maven's order puts the nearest library first; aapt2's last overlay wins
        if (Files.isDirectory(appRes)) compileDirs.add(appRes);
        List<String> cmd = new ArrayList<>(List.of(opt("aapt"), "link", "--auto-add-overlay",
                "--manifest", opt("manifest"), "-I", opt("framework"), "-o", apk.toString(),
                "--output-text-symbols", symbolsDir.resolve("R.txt").toString()));
        for (int i = 0; i < compileDirs.size(); i++) {
            Path flat = work.resolve("flat/" + i + ".zip");
            Files.createDirectories(flat.getParent());
            run(List.of(opt("aapt"), "compile", "--dir", compileDirs.get(i).toString(), "-o", flat.toString()), work);
            cmd.add("-R"); cmd.add(flat.toString());
        }
        Path assets = Paths.get(opt("assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        run(cmd, work);

        // --- library R classes from R.txt ---------------------------------------------------------------
        Map<String, Sym> finalSyms = readRTxt(symbolsDir.resolve("R.txt"));
        String appPackage = manifestPackage(Paths.get(opt("manifest")));
        Map<String, LinkedHashMap<String, Sym>> byPackage = new TreeMap<>();
        for (Path d : mainDirs) {
            Path rtxt = d.resolve("R.txt");
            if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0) continue;
            String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
            if (pkg == null || pkg.equals(appPackage)) continue;
            LinkedHashMap<String, Sym> syms = byPackage.computeIfAbsent(pkg, k -> new LinkedHashMap<>());
            for (Sym s : readRTxt(rtxt).values()) syms.put(s.key(), s);
        }
        int missing = 0;
        for (Map.Entry<String, LinkedHashMap<String, Sym>> e : byPackage.entrySet()) {
            missing += writeR(e.getKey(), e.getValue().values(), finalSyms, rOut);
        }
        Files.write(work.resolve("unresolved-R-symbols.txt"), MISSING_LOG);
        System.out.printf("AarTool: %d main AARs (%d with res), %d test AARs, R for %d packages (%d symbols set to 0, listed in unresolved-R-symbols.txt), %d ms%n",
                mainAars.size(), resDirs.size(), testAars.size(), byPackage.size(), missing, System.currentTimeMillis() - t0);
    }

    static void run(List<String> cmd, Path work) throws Exception {
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install aapt android-framework-res", e);
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!out.isBlank()) System.out.print(out);
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " failed (exit " + rc + "); command in " + work.resolve("aapt-command.txt"));
    }

    static String opt(String k) {
        String v = opts.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }

    static List<Path> readClasspathFile(Path f) throws IOException {
        if (!Files.exists(f)) return new ArrayList<>();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return new ArrayList<>();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Unzips the AAR to work/<name>/ and the code in its classes.jar and libs/*.jar to classesDir. */
    static Path unpackAar(Path aar, Path work, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = work.resolve(name);
        unzip(aar, dir, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars)
            unzip(jar, classesDir, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                    && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
        return dir;
    }

    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.test(e.getName())) continue;
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // aapt2 -> aapt v1 rewrites
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
    /** framework attributes newer than API 29 that AAR declare-styleables reference (aapt would fail to find them) */
    static final Pattern NEW_FW_ATTR_IN_STYLEABLE = Pattern.compile("<attr name=\"android:(lStar)\"\\s*/>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static String expandMacros(String text, Map<String, String> macros) {
        Matcher m = MACRO_REF.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = macros.get(m.group(1));
            if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
            while (v.startsWith("@macro/")) v = macros.get(v.substring(7));
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void rewriteRes(Path src, Path dst, Map<String, String> macros) throws IOException {
        deleteTree(dst);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                String folder = rel.getParent() == null ? "" : rel.getParent().toString();
                Matcher api = API_QUALIFIER.matcher(folder);
                if (api.find() && Integer.parseInt(api.group(1)) > 29) continue; // aapt has only API-29 framework resources
                Path out = dst.resolve(rel);
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
                String t = Files.readString(f, StandardCharsets.UTF_8);
                t = expandMacros(t, macros);
                if (folder.startsWith("values")) {
                    t = MACRO.matcher(t).replaceAll("");                                             // <macro> is aapt2-only
                    t = t.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>"); // <id/> is aapt2-only
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%p?)</dimen>",                   // fraction in <dimen>
                            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    // re-declaring a framework attr's format inside a declare-styleable is an error for aapt v1
                    t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                    // android:lStar (API 31) is unknown to the API-29 framework: declare a local attr with the same
                    // R field name (Styleable_android_lStar) so library code still finds its index; it is never set.
                    t = NEW_FW_ATTR_IN_STYLEABLE.matcher(t).replaceAll("<attr name=\"android_$1\" format=\"float\"/>");
                } else {
                    t = t.replace("\"@id/", "\"@+id/"); // aapt2 allows forward references to ids, aapt v1 does not
                }
                Files.writeString(out, t, StandardCharsets.UTF_8);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // R.txt -> R.java
    record Sym(String javaType, String type, String name, String value) {
        String key() { return type + "/" + name; }
    }

    static Map<String, Sym> readRTxt(Path f) throws IOException {
        Map<String, Sym> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f)) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            Sym s = new Sym(p[0], p[1], p[2], p[3]);
            m.put(s.key(), s);
        }
        return m;
    }

    static int writeR(String pkg, Collection<Sym> wanted, Map<String, Sym> finalSyms, Path rOut) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (Sym w : wanted) {
            Sym f = finalSyms.get(w.key());
            String decl;
            if (f == null) {
                // e.g. resources that exist only in res/*-v31+ (dropped), or stale names in an AAR's R.txt
                missing++;
                MISSING_LOG.add(pkg + ".R." + w.type() + "." + w.name());
                decl = w.javaType().equals("int[]") ? "public static final int[] " + w.name() + " = {};"
                        : "public static final int " + w.name() + " = 0;";
            } else if (f.javaType().equals("int[]")) {
                decl = "public static final int[] " + f.name() + " = " + f.value() + ";";
            } else {
                decl = "public static final int " + f.name() + " = " + f.value() + ";";
            }
            byType.computeIfAbsent(w.type(), k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("/* generated by tools/AarTool.java from aapt's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n");
            for (String d : e.getValue()) sb.append("    ").append(d).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString());
        return missing;
    }

    // ------------------------------------------------------------------------------------------------------
    static final Pattern PACKAGE_ATTR = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = PACKAGE_ATTR.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean isEmptyDir(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.noneMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
