/*
 * Turns the generated R.java into inputs for aapt2, or checks aapt2's own R output against it,
 * depending on args[0]. main always parses args[1] with read, which flattens every int or int[]
 * constant into a type/name key such as "string/app_name", in file order. In ids mode, dottedNames
 * restores names that contain dots from the values XML under src/main/res. Each non-styleable
 * entry then becomes a line of the form package:type/name = 0x… Any mode other than "ids" runs the
 * check.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step for the Android resources (run by Maven with `java build/ResourceIds.java`).
 * ids R.java OUT: writes aapt2's --stable-ids file, one line a resource of R.java.
 * check R.java AAPT_R.java: fails when aapt2's R names a resource that R.java lacks or gives it another id.
 */
public class ResourceIds {
    /**
     * Package prefix written before every resource name in the ids output.
     */
    private static final String PACKAGE = "com.fentadex.oldnoble";
    /**
     * Matches each class header; read uses it both to split the text and to find the class names,
     * so the two stay aligned.
     */
    private static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * DOTALL lets an int[] initializer run over several lines; group 1 marks arrays, group 2 is
     * the name and group 3 is the raw value up to the semicolon.
     */
    private static final Pattern FIELD = Pattern.compile("int(\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]+);", Pattern.DOTALL);
    /**
     * Matches any tag carrying a name attribute, and the tag name becomes the resource type, so
     * <string name="a.b"> yields type "string".
     */
    private static final Pattern VALUE_NAME = Pattern.compile("<(\\w[\\w-]*)\\s+name=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, String> ours = read(Path.of(args[1]));
        if (args[0].equals("ids")) {
            Map<String, String> dotted = dottedNames(Path.of("src/main/res"));
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> e : ours.entrySet()) {
                // The key always has a slash because read builds it as class/field.
                String type = e.getKey().substring(0, e.getKey().indexOf('/'));
                // Styleable entries are attribute arrays and index constants, not resource ids, so
                // they get no line.
                if (type.equals("styleable")) {
                    continue;
                }
                String name = dotted.getOrDefault(e.getKey(), e.getKey());
                // Long.decode accepts the literal as R.java wrote it, in hex or decimal, and the
                // id is rewritten in lowercase hex, so "26" becomes "0x1a".
                out.append(PACKAGE).append(':').append(name).append(" = 0x")
                        .append(Long.toHexString(Long.decode(e.getValue()))).append('\n');
            }
            // The output path must name a parent directory, which is created if absent.
            Files.createDirectories(Path.of(args[2]).getParent());
            Files.writeString(Path.of(args[2]), out.toString(), StandardCharsets.UTF_8);
            return;
        }
        List<String> faults = new ArrayList<>();
        // Only aapt2's entries are walked, so a resource that exists only in R.java is not
        // reported.
        for (Map.Entry<String, String> e : read(Path.of(args[2])).entrySet()) {
            String mine = ours.get(e.getKey());
            if (mine == null) {
                faults.add(e.getKey() + " is missing from R.java (aapt2 gave it " + e.getValue() + ")");
            } else if (!normal(mine).equals(normal(e.getValue()))) {
                faults.add(e.getKey() + " is " + mine + " in R.java but " + e.getValue() + " in aapt2's table");
            }
        }
        if (!faults.isEmpty()) {
            // Every mismatch is printed before the non-zero exit, so one failed run shows the full
            // list.
            faults.forEach(System.err::println);
            System.exit(1);
        }
    }

    /** type/name to value, as the R.java file writes them. */
    private static Map<String, String> read(Path file) throws IOException {
        // Comments are removed first so that commented-out fields are not picked up; block
        // comments go before line comments.
        String text = Files.readString(file, StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("//[^\n]*", "");
        Map<String, String> fields = new LinkedHashMap<>();
        // bodies[i] is the text after the i-th class opens, up to the next class
        String[] bodies = CLASS.split(text);
        // bodies[0] is the text before the first class, so i starts at 1 to pair the i-th match
        // with its body. A body ends at the next class header, so each field is keyed by the
        // nearest class above it, for example attr rather than R.
        Matcher c = CLASS.matcher(text);
        for (int i = 1; c.find(); i++) {
            Matcher f = FIELD.matcher(bodies[i]);
            while (f.find()) {
                // A repeated key keeps the later value; the LinkedHashMap keeps R.java's order for
                // the ids output.
                fields.put(c.group(1) + "/" + f.group(2), f.group(3).trim());
            }
        }
        return fields;
    }

    /**
     * Canonical form for comparing values: a scalar becomes its decimal string, and an array
     * becomes the decimal of each element followed by a comma, so "{ 0x10, 16 }" gives "16,16,". A
     * value that is not a Java integer literal makes Long.decode throw, which ends the run.
     */
    private static String normal(String value) {
        if (value.startsWith("{")) {
            StringBuilder ids = new StringBuilder();
            for (String part : value.replaceAll("[{}\\s]", "").split(",")) {
                // Skips the empty piece left by a trailing comma or by an empty array.
                if (!part.isEmpty()) {
                    ids.append(Long.decode(part)).append(',');
                }
            }
            return ids.toString();
        }
        return String.valueOf(Long.decode(value));
    }

    /** R.java writes a value resource named Foo.Bar as Foo_Bar: maps the latter to the name res/ gives. */
    private static Map<String, String> dottedNames(Path res) throws IOException {
        Map<String, String> names = new HashMap<>();
        try (Stream<Path> files = Files.walk(res)) {
            // Only XML files directly inside a directory whose name starts with "values", such as
            // values-night, are read.
            for (Path p : (Iterable<Path>) files.filter(f -> f.getParent().getFileName().toString()
                    .startsWith("values") && f.toString().endsWith(".xml"))::iterator) {
                Matcher m = VALUE_NAME.matcher(Files.readString(p, StandardCharsets.UTF_8));
                while (m.find()) {
                    // declare-styleable entries appear in R.java under the styleable class, so the
                    // type is renamed to match.
                    String type = m.group(1).equals("declare-styleable") ? "styleable" : m.group(1);
                    // Only dotted names are stored; any other name is already spelled the same in
                    // R.java, and main falls back to the key itself.
                    if (m.group(2).contains(".")) {
                        names.put(type + "/" + m.group(2).replace('.', '_'), type + "/" + m.group(2));
                    }
                }
            }
        }
        return names;
    }
}
