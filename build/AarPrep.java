/*
 * Prepares an Android app's build inputs from its project tree and its library archives, in one
 * pass driven by main. Sources are staged first. Each archive is then unpacked into classes,
 * resource, asset and manifest-component collections that later steps consume: writeIds and
 * mergeManifest turn them into aapt inputs, aapt turns those into R.java and a resource package,
 * and patchR edits aapt's output. The static base and target paths are set at the start of main
 * and read by every helper, so the helpers only work after main has set them.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources):
 * 1. copies src/main/java, less the files named in build/not-yet-built.txt, to target/app-src;
 *    with src/main/assets it merges the libraries' assets;
 * 2. unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes),
 *    its res/ into target/aar/NAME/res (rewritten where Debian's aapt v1 can't read it), its assets;
 * 3. merges the libraries' components into the app manifest;
 * 4. runs aapt for R.java (app and library packages) and the resources package Robolectric reads.
 * Arguments: project dir, target dir, framework-res.apk, the list of files not yet built.
 */
public class AarPrep {
    /**
     * Set at the start of main from the first two arguments; stageSources and the unpack steps
     * resolve every path against them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Arguments are positional: args[0] project dir, args[1] target dir, args[2] the framework
        // package passed to aapt -I, args[3] the list of held-back sources; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        Path framework = Paths.get(args[2]);
        stageSources(Paths.get(args[3]));

        List<Path> compileAars = readList(target.resolve("aar-compile.txt"));
        List<Path> testAars = readList(target.resolve("aar-test.txt"));
        // An archive on both lists counts as compile scope only, so its classes land once, in
        // target/classes, and never in test-classes.
        testAars.removeAll(compileAars);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path assets = Files.createDirectories(target.resolve("merged-assets"));
        Path aarRes = Files.createDirectories(target.resolve("aar"));
        Path appAssets = base.resolve("src/main/assets");
        // App assets are copied before any library's, and unpack copies with REPLACE_EXISTING, so
        // a library asset at the same relative path overwrites the app's copy.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);

        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        List<Element> components = new ArrayList<>();
        for (Path aar : compileAars) {
            // The resource folder takes the archive's file name less a trailing .aar, e.g.
            // core-1.7.0.aar gives target/aar/core-1.7.0/res.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name).resolve("res");
            String pkg = unpack(aar, classes, res, assets, components);
            // Packages are kept once each, in first-seen order; an archive without a manifest
            // yields null and adds nothing.
            if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            // res is only created by the writes inside unpack, so an archive with no usable res
            // entries gets no -S folder.
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        // Null res, assets and components make unpack handle only the class jars of test-only
        // archives.
        for (Path aar : testAars) unpack(aar, testClasses, null, null, null);

        Path appRes = base.resolve("src/main/res");
        // The generated ids live in a resource tree of their own, _ids/res, so the tree can go to
        // aapt as one more -S folder; writeIds runs only after every library res folder exists,
        // because it scans them.
        Path ids = aarRes.resolve("_ids/res/values");
        Files.createDirectories(ids);
        writeIds(ids.resolve("ids.xml"), appRes, resDirs);

        Path merged = Files.createDirectories(target.resolve("merged"));
        Path manifest = merged.resolve("AndroidManifest.xml");
        String appPackage = mergeManifest(base.resolve("src/main/AndroidManifest.xml"), components, manifest);
        // The app's own package is dropped, so --extra-packages lists library packages only; aapt
        // writes R for the manifest's package anyway.
        packages.remove(appPackage);

        Path rDir = target.resolve("generated-sources/r");
        // Cleared each run, so no R.java for a package that is no longer present survives.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // aapt gives the first -S folder precedence, so the app's res wins over the libraries'
        // (added after it) and over the ids tree (added last); --auto-add-overlay lets the later
        // folders add resources absent from earlier ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-J", rDir.toString(),
                "-F", apk.toString(), "-A", assets.toString(), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("-S"); cmd.add(ids.getParent().toString());
        // Packages are joined with ':', e.g. a.b and c.d give "a.b:c.d", and aapt writes an R.java
        // for each of them with the same ids.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Any nonzero exit stops the build before patchR or the properties file see partial
        // output.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        patchR(rDir);

        // Written under test-classes/com/android/tools, so the file is on the test classpath as
        // com/android/tools/test_config.properties.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        // This is the app's own res folder, not a merged one.
        props.setProperty("android_merged_resources", appRes.toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_resource_apk", apk.toString());
        // getAttribute gives an empty string, not null, when the manifest has no package
        // attribute, so the property is then empty.
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(config.resolve("test_config.properties"))) {
            props.store(w, null);
        }
    }

    /** Copies the sources that are in the build; the list of those not yet built only shrinks. */
    static void stageSources(Path list) throws IOException {
        Path src = base.resolve("src/main/java");
        Path out = target.resolve("app-src");
        // Entries are paths relative to the project dir, e.g. src/main/java/com/aldevex/Foo.kt;
        // blank lines and lines starting with # are ignored, and a missing list holds nothing
        // back.
        Set<String> pending = new HashSet<>();
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) pending.add(line);
            }
        }
        // app-src is rebuilt from scratch each run, so a file removed from the tree or added to
        // the list disappears from it.
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Made relative to base, not src, with backslashes turned to slashes, so list
                // entries match on Windows as well.
                String rel = base.relativize(f).toString().replace('\\', '/');
                if (pending.contains(rel)) continue;
                Path dest = out.resolve(src.relativize(f));
                Files.createDirectories(dest.getParent());
                // No copy option is needed here, because out was just deleted and no destination
                // exists yet.
                Files.copy(f, dest);
            }
        }
    }

    /**
     * Copies every regular file under from to the same relative path under to, creating parent
     * folders and overwriting existing files; empty folders are not recreated.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path dest = to.resolve(from.relativize(f));
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Splits a file of paths joined by the platform path separator (':' on Unix, ';' on Windows);
     * a missing file gives an empty list and blank entries are skipped.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        }
        return out;
    }

    /** Unpacks one AAR; returns its package. */
    static String unpack(Path aar, Path classes, Path res, Path assets, List<Element> components) throws Exception {
        // Stays null unless the manifest branch runs, i.e. the archive has an AndroidManifest.xml
        // and components is non-null.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are all unpacked into the same folder, and
                // a later entry of the same name overwrites an earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                } else if (res != null && n.startsWith("res/")) {
                    // rel drops the res/ prefix, e.g. res/values-v31/values.xml gives
                    // values-v31/values.xml, which tooNew then rejects.
                    String rel = n.substring(4);
                    if (tooNew(rel)) continue;
                    Path dest = res.resolve(rel);
                    Files.createDirectories(dest.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only .xml entries are rewritten, as UTF-8 text; images and other files are
                    // written byte for byte.
                    if (n.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(dest, data);
                } else if (assets != null && n.startsWith("assets/")) {
                    // The assets/ prefix (7 characters) is stripped, so library assets merge into
                    // the same tree as the app's.
                    Path dest = assets.resolve(n.substring(7));
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING); }
                } else if (components != null && n.equals("AndroidManifest.xml")) {
                    Document doc = parse(zip.getInputStream(e));
                    // The package attribute feeds --extra-packages; every element directly under
                    // application is collected, still owned by this archive's document, and
                    // mergeManifest later imports it.
                    pkg = doc.getDocumentElement().getAttribute("package");
                    NodeList apps = doc.getElementsByTagName("application");
                    for (int i = 0; i < apps.getLength(); i++) {
                        for (Node c = apps.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
                            if (c instanceof Element) components.add((Element) c);
                        }
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Copies a jar's entries into classes, skipping folders, signature files (.SF, .RSA, .DSA),
     * the jar manifest and module-info.class; the stream is left open for the caller's try to
     * close.
     */
    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA")
                    || n.equals("META-INF/MANIFEST.MF") || n.equals("module-info.class")) continue;
            Path dest = classes.resolve(n);
            Files.createDirectories(dest.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // loop goes on with the next entry.
            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Resource folders for API levels past the framework aapt reads (29). */
    static boolean tooNew(String rel) {
        Matcher m = Pattern.compile("^[^/]*-v(\\d+)/").matcher(rel);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * Regex rewrites of resource XML into forms aapt v1 accepts: empty <id name="x"/> or <id
     * name="x"></id> become <item type="id" name="x"/>, and format is dropped from <attr>
     * declarations of android: attributes in either attribute order.
     */
    static String rewrite(String xml) {
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        // A dimen whose value ends in % becomes a fraction item, e.g. <dimen name="w">50%</dimen>
        // becomes <item type="dimen" format="fraction" name="w">50%</item>.
        xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // Every android:lStar attribute is removed; patchR then supplies the R field under its
        // android_ name.
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml;
    }

    /** Declares every id the layouts name, so that forward references resolve in aapt v1. */
    static void writeIds(Path out, Path appRes, List<Path> resDirs) throws IOException {
        // A TreeSet keeps each id once and in sorted order, so an id used in many files is
        // declared once and the output is the same from run to run.
        Set<String> ids = new TreeSet<>();
        // Matches @id/x and @+id/x, e.g. @+id/title gives title; @android:id/list does not match,
        // because "android:" sits between @ and id/.
        Pattern p = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        List<Path> all = new ArrayList<>(resDirs);
        if (Files.isDirectory(appRes)) all.add(appRes);
        for (Path dir : all) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Every .xml file is scanned, not only layouts; an id named in a values or menu
                // file is declared too.
                for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                    Matcher m = p.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // An empty set still gives a valid file holding an empty resources element.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, sb.append("</resources>\n"));
    }

    /** Adds the libraries' components to the app's application element; returns the app package. */
    static String mergeManifest(Path appManifest, List<Element> components, Path out) throws Exception {
        // parse closes the stream once the document is read.
        Document doc = parse(Files.newInputStream(appManifest));
        Element root = doc.getDocumentElement();
        String pkg = root.getAttribute("package");
        NodeList apps = doc.getElementsByTagName("application");
        Element app;
        // A manifest without an application element gets one appended to the root, so library
        // components always have a parent.
        if (apps.getLength() == 0) {
            app = doc.createElement("application");
            root.appendChild(app);
        } else {
            app = (Element) apps.item(0);
        }
        Map<String, Element> byName = new HashMap<>();
        // Indexed by the literal attribute android:name, since parse is not namespace aware;
        // elements without it all share the key "".
        for (Node c = app.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) byName.put(((Element) c).getAttribute("android:name"), (Element) c);
        }
        for (Element c : components) {
            // importNode deep-copies the library element into this document, because a node owned
            // by another document cannot be appended here.
            Element copy = (Element) doc.importNode(c, true);
            // Tools attributes are stripped and placeholders filled before the name is read, so a
            // name written with ${applicationId} is matched by its expanded form.
            stripTools(copy, pkg);
            String name = copy.getAttribute("android:name");
            Element existing = byName.get(name);
            // When a same-named component already exists, only the copy's child elements are added
            // to it and the copy's own attributes are dropped, e.g. a provider from two libraries
            // keeps the first one's attributes.
            if (existing != null) {
                // Same component from several libraries: unite their meta-data.
                for (Node m = copy.getFirstChild(); m != null; m = m.getNextSibling()) {
                    if (m instanceof Element) existing.appendChild(m.cloneNode(true));
                }
            } else {
                app.appendChild(copy);
                // Registered so that a later library's same component merges into this copy.
                byName.put(name, copy);
            }
        }
        // An identity Transformer writes the DOM as it stands, with no indentation set.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
        return pkg;
    }

    /**
     * Recursively removes tools: attributes and the xmlns:tools declaration, and fills
     * ${applicationId} in every other attribute value, e.g. with package a.b,
     * ${applicationId}.provider becomes a.b.provider.
     */
    static void stripTools(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        // Runs backwards, because removing an attribute from the live NamedNodeMap shifts the
        // indexes of the ones after it.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (a.getName().startsWith("tools:") || a.getName().equals("xmlns:tools")) {
                e.removeAttributeNode(a);
            } else {
                a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) stripTools((Element) c, pkg);
        }
    }

    /** Library code reads this field under both names (core 1.7+ renames the attribute). */
    static void patchR(Path rDir) throws IOException {
        // In each R.java that defines ColorStateListItem_lStar but not
        // ColorStateListItem_android_lStar, adds the second field with the same decimal value just
        // after the first, e.g. =2; gives both fields 2; other files are left unwritten.
        try (Stream<Path> files = Files.walk(rDir)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.getFileName().toString().equals("R.java"))::iterator) {
                String s = Files.readString(f);
                if (s.contains("ColorStateListItem_lStar") && !s.contains("ColorStateListItem_android_lStar")) {
                    s = s.replaceFirst("(public static final int ColorStateListItem_lStar=(\\d+);)",
                            "$1\n        public static final int ColorStateListItem_android_lStar=$2;");
                    Files.writeString(f, s);
                }
            }
        }
    }

    /**
     * Parses with a default, namespace-unaware builder and closes the stream whether or not
     * parsing succeeds, so attributes keep prefixed names such as android:name.
     */
    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        try (in) { return f.newDocumentBuilder().parse(in); }
    }

    /**
     * Deletes bottom-up, since reverse path order puts every entry before its parent folder and
     * each folder is empty when its turn comes; a missing dir is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
