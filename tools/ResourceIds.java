/*
 * Builds the two resource files from a generated R.java and a res directory. First it collects,
 * for each nested class of R.java, its int constants as name to decimal number. Then it gathers
 * the type/name of every resource under res/, from file names and from tags in values files.
 * Finally it writes ids.xml declaring each id R.java lists and public.xml pinning each gathered
 * resource to its R.java number; resources R.java has no number for are left out.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes public.xml and ids.xml so that aapt gives each resource the number R.java gives it.
 * Usage: java tools/ResourceIds.java R.java res-dir out-values-dir
 */
public class ResourceIds {
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, String>> r = new LinkedHashMap<>();
        Map<String, String> current = null;
        // A class line starts a new map for later fields; fields seen before any class are dropped
        // because current is still null.
        Pattern cls = Pattern.compile("class (\\w+) \\{");
        // Only decimal literals match, so an int[] line is skipped.
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                current = new TreeMap<>();
                r.put(m.group(1), current);
                continue;
            }
            m = field.matcher(line);
            if (m.find() && current != null) current.put(m.group(1), m.group(2));
        }

        // A TreeMap keeps one sorted key per resource, so a name defined in several qualifier
        // folders is written once.
        Map<String, String> found = new TreeMap<>(); // "type/name" of every resource res/ defines
        // string-array comes before string in the alternation because string followed by \b would
        // also match at the dash of string-array.
        Pattern value = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|attr|bool|integer|array|drawable|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        for (File dir : new File(args[1]).listFiles()) {
            // The folder's qualifiers are cut off: drawable-hdpi gives drawable and values-zh
            // gives values.
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (!type.equals("values")) {
                    // The extension and any .9 are dropped, so bg.9.png gives drawable/bg.
                    found.put(type + "/" + f.getName().replaceFirst("(\\.9)?\\.\\w+$", ""), "");
                    continue;
                }
                Matcher m = value.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    String t = m.group(1);
                    if (t.endsWith("array")) t = "array";
                    // An item counts only with a type attribute, found either before or after
                    // name; an untyped item, such as one inside a style, is skipped.
                    if (t.equals("item")) {
                        Matcher it = itemType.matcher(m.group(2) + m.group(4));
                        if (!it.find()) continue;
                        t = it.group(1);
                    }
                    found.put(t + "/" + m.group(3), "");
                }
            }
        }

        File out = new File(args[2]);
        out.mkdirs();
        try (PrintWriter pub = new PrintWriter(new File(out, "public.xml"), "UTF-8");
             PrintWriter ids = new PrintWriter(new File(out, "ids.xml"), "UTF-8")) {
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            ids.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            for (Map.Entry<String, String> id : r.getOrDefault("id", new TreeMap<>()).entrySet()) {
                ids.println("    <item type=\"id\" name=\"" + id.getKey() + "\"/>");
                // Ids from R.java are added so they are pinned in public.xml even when no res file
                // defines them.
                found.put("id/" + id.getKey(), "");
            }
            for (String key : found.keySet()) {
                String type = key.substring(0, key.indexOf('/'));
                String name = key.substring(type.length() + 1);
                // R.java field names use underscores where resource names have dots, so style
                // AppTheme.Dark is looked up as AppTheme_Dark.
                String number = r.getOrDefault(type, new TreeMap<>()).get(name.replace('.', '_'));
                if (number != null) {
                    // The decimal number is written in hex: 2131099648 gives 0x7f060000.
                    pub.println("    <public type=\"" + type + "\" name=\"" + name + "\" id=\"0x"
                            + Integer.toHexString(Integer.parseInt(number)) + "\"/>");
                }
            }
            pub.println("</resources>");
            ids.println("</resources>");
        }
    }
}
