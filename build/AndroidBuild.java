import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * JDK-only build helper for the Maven build (run as a single-file program).
 *
 *   unpack    AAR_DIR CLASSES TEST_CLASSES   AARs' classes.jar and libs/*.jar into the class folders, their res/ into AAR_DIR/res
 *   resources AAR_DIR GEN AP_ FRAMEWORK CLASSES
 *                                            aapt v1 packages src/main/res with the AARs' res, writes the library R classes,
 *                                            checks every packaged app id against the hand-kept R.java, writes Robolectric's test_config
 *   public                                   rewrites src/main/res/values/public.xml from R.java for the resources res/ defines
 */
public class AndroidBuild {
    static final Path R_JAVA = Path.of("src/main/java/com/beltaza/rck/R.java");
    static final Path RES = Path.of("src/main/res");
    static final Path MANIFEST = Path.of("src/main/AndroidManifest.xml");
    static final String APP_PACKAGE = "com.beltaza.rck";
    /** The library packages whose classes read their own R. */
    static final List<String> LIBRARY_PACKAGES = List.of("androidx.activity", "androidx.appcompat",
            "androidx.appcompat.resources", "androidx.constraintlayout.widget", "androidx.core",
            "androidx.customview.poolingcontainer", "androidx.fragment", "androidx.lifecycle.runtime",
            "androidx.lifecycle.viewmodel", "androidx.recyclerview", "androidx.savedstate", "androidx.startup",
            "androidx.swiperefreshlayout", "com.blankj.utilcode", "com.google.zxing.client.android");
    static final int LSTAR = 0x01010647;

    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "unpack" -> {
                unpackAll(Path.of(args[1], "main"), Path.of(args[2]), Path.of(args[1], "res"));
                unpackAll(Path.of(args[1], "test"), Path.of(args[3]), null);
            }
            case "resources" -> resources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args[4], Path.of(args[5]));
            case "public" -> writePublic();
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    static void unpackAll(Path aars, Path classes, Path resOut) throws IOException {
        if (!Files.isDirectory(aars)) return;
        try (Stream<Path> list = Files.list(aars)) {
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                unjar(in, classes);
                            }
                        } else if (resOut != null && !e.isDirectory() && (n.startsWith("res/") || n.equals("AndroidManifest.xml"))) {
                            Path out = resOut.resolve(name).resolve(n);
                            Files.createDirectories(out.getParent());
                            byte[] bytes = zip.getInputStream(e).readAllBytes();
                            if (n.matches("res/values[^/]*/[^/]*\\.xml")) bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                            Files.write(out, bytes);
                        }
                    }
                }
            }
        }
    }

    static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("/module-info.class")
                    || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** What aapt v1 rejects in AAR values: bare id tags, formats on android: attrs in styleables, API 31's lStar. */
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
        xml = xml.replaceAll("(<attr )format=\"[^\"]*\" (name=\"android:[^\"]*\")", "$1$2");
        xml = xml.replaceAll("(<attr name=\"android:[^\"]*\") format=\"[^\"]*\"", "$1");
        return xml.replaceAll("\\s*<attr name=\"android:lStar\"/>", "");
    }

    static void resources(Path aarDir, Path gen, Path apk, String framework, Path classes) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", MANIFEST.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", gen.toString(), "--extra-packages", String.join(":", LIBRARY_PACKAGES), "-S", RES.toString()));
        Path libRes = aarDir.resolve("res");
        if (Files.isDirectory(libRes)) {
            try (Stream<Path> list = Files.list(libRes)) {
                for (Path lib : list.sorted().toList()) {
                    if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
                }
            }
        }
        if (Files.isDirectory(Path.of("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        // The app's R is the hand-kept one; every packaged app id must be the one it gives.
        Files.delete(gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));
        Map<String, String> packaged = new HashMap<>();
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f[0].equals("int") && !f[1].equals("styleable")) packaged.put(f[1] + "/" + f[2], f[3].toLowerCase());
        }
        List<String> wrong = new ArrayList<>();
        handKept().forEach((key, id) -> {
            String got = packaged.get(key);
            if (got != null && !got.equals(id)) wrong.add(key + " is " + got + ", R.java says " + id);
        });
        if (!wrong.isEmpty()) throw new IllegalStateException("packaged ids differ from R.java (run `java build/AndroidBuild.java public`):\n" + String.join("\n", wrong));

        // aapt had to drop android:lStar (API 31) from core's ColorStateListItem; put it back into the R classes.
        try (Stream<Path> rs = Files.walk(gen)) {
            for (Path r : rs.filter(x -> x.getFileName().toString().equals("R.java")).toList()) {
                Files.writeString(r, addLStar(Files.readString(r)));
            }
        }

        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + MANIFEST.toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static String addLStar(String r) {
        Matcher m = Pattern.compile("(int\\[\\] ColorStateListItem = \\{)([^}]*)\\}").matcher(r);
        if (!m.find()) return r;
        List<String> ids = new ArrayList<>(Arrays.stream(m.group(2).split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList());
        int at = 0;
        while (at < ids.size() && Long.decode(ids.get(at)) < LSTAR) at++;
        ids.add(at, String.format("0x%08x", LSTAR));
        r = r.substring(0, m.start()) + m.group(1) + " " + String.join(", ", ids) + " }" + r.substring(m.end());
        final int pos = at;
        Matcher idx = Pattern.compile("(int ColorStateListItem_\\w+ = )(\\d+);").matcher(r);
        StringBuilder out = new StringBuilder();
        while (idx.find()) {
            int i = Integer.parseInt(idx.group(2));
            idx.appendReplacement(out, idx.group(1) + (i >= pos ? i + 1 : i) + ";");
        }
        idx.appendTail(out);
        return out.toString().replace("int ColorStateListItem_android_alpha =",
                "int ColorStateListItem_android_lStar = " + pos + ";\n        public static final int ColorStateListItem_android_alpha =");
    }

    /** type/name to id of the hand-kept R.java, styleables left out. */
    static Map<String, String> handKept() throws IOException {
        Map<String, String> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(R_JAVA)) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = Pattern.compile("static int (\\w+) = (0x[0-9a-fA-F]+);").matcher(line);
            if (f.find() && !"styleable".equals(type)) ids.put(type + "/" + f.group(1), f.group(2).toLowerCase());
        }
        return ids;
    }

    /** type/name of every resource src/main/res defines; ids made only by @+id are marked "id+". */
    static Map<String, String> defined() throws IOException {
        Map<String, String> found = new TreeMap<>();
        Pattern value = Pattern.compile("<(string|color|dimen|bool|integer|string-array|integer-array|array|style|attr|item)\\s([^>]*?)name=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(RES)) {
            for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String text = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                if (dir.equals("values")) {
                    if (f.getFileName().toString().equals("public.xml")) continue;
                    String body = text.replaceAll("(?s)<declare-styleable.*?</declare-styleable>", "").replaceAll("(?s)(<style\\b[^>]*>).*?</style>", "$1</style>");
                    Matcher m = value.matcher(body);
                    while (m.find()) {
                        String kind = m.group(1);
                        if (kind.equals("item")) {
                            Matcher t = itemType.matcher(m.group(2));
                            if (!t.find()) continue;
                            kind = t.group(1);
                        }
                        if (kind.endsWith("array")) kind = "array";
                        found.put(kind + "/" + m.group(3).replace('.', '_'), "");
                    }
                } else {
                    found.put(dir + "/" + f.getFileName().toString().replaceAll("\\..*$", ""), "");
                    Matcher m = plusId.matcher(text);
                    while (m.find()) found.putIfAbsent("id/" + m.group(1), "id+");
                }
            }
        }
        return found;
    }

    static void writePublic() throws IOException {
        Map<String, String> defined = defined();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by `java build/AndroidBuild.java public`: pins each resource to the id in R.java. -->\n<resources>\n");
        handKept().forEach((key, id) -> {
            String kind = defined.get(key);
            if (kind == null) return;
            String[] tn = key.split("/");
            if (kind.equals("id+")) xml.append("    <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            xml.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(id).append("\"/>\n");
        });
        Files.writeString(RES.resolve("values/public.xml"), xml.append("</resources>\n"));
    }
}
