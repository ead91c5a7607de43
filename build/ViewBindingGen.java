// Writes a view-binding class for each layout, in the form the Android build generates them:
// a field for each view with an id, an include's field typed as that layout's binding.
// Run: java build/ViewBindingGen.java <layout dir> <output source dir>
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Reads every *.xml layout in the directory named by the first argument and writes one Java class
 * per layout into the databinding folder under the second argument. collect gathers the views that
 * have an id, and main turns that list into fields, a private constructor, getRoot, two inflate
 * methods and bind.
 */
public class ViewBindingGen {
    /**
     * Sets both the output folder path and the package and R import of the generated source.
     */
    static final String PKG = "com.jaltetia.app";

    /**
     * Splits on underscores and skips empty parts. Each part gets an upper-case first letter,
     * except the first part when upper is false. Example: "txt_car_nm" with false gives
     * "txtCarNm"; "activity_main" with true gives "ActivityMain".
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }

    /**
     * A tag containing a dot is already fully qualified. View and ViewStub live in android.view
     * and WebView in android.webkit; any other tag is placed in android.widget, so "TextView"
     * becomes "android.widget.TextView".
     */
    static String type(String tag) {
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewStub")) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    static void collect(Element e, List<String[]> views) {
        // getAttribute returns an empty string when the attribute is missing, so the prefix test
        // fails and no field is made, but the element's children are still walked.
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            // Keeps the text after the slash, so "@+id/rv_car" gives "rv_car".
            String name = id.substring(id.indexOf('/') + 1);
            // For an include, substring(8) drops the eight characters of "@layout/", so
            // "@layout/item_row" gives "ItemRowBinding".
            String t = e.getTagName().equals("include")
                ? camel(e.getAttribute("layout").substring(8), true) + "Binding" : type(e.getTagName());
            // Each entry holds the raw id, the Java type and the tag; main uses the tag to tell
            // includes apart.
            views.add(new String[] {name, t, e.getTagName()});
        }
        // Walks depth-first in document order, root first, so fields come out in the order the
        // layout lists them.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) collect((Element) n, views);
    }

    public static void main(String[] args) throws Exception {
        // With the given package this resolves to <output>/com/jaltetia/app/databinding.
        Path out = Paths.get(args[1], PKG.replace('.', '/'), "databinding");
        Files.createDirectories(out);
        try (DirectoryStream<Path> layouts = Files.newDirectoryStream(Paths.get(args[0]), "*.xml")) {
            for (Path layout : layouts) {
                // "activity_main.xml" becomes "activity_main", which is also the R.layout name
                // used in inflate.
                String name = layout.getFileName().toString().replace(".xml", "");
                // The default factory is not namespace-aware, so names stay raw, such as
                // "android:id".
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(layout.toFile()).getDocumentElement();
                // The root tag's type types the rootView field and the return of getRoot.
                String cls = camel(name, true) + "Binding", rootType = type(root.getTagName());
                List<String[]> views = new ArrayList<>();
                collect(root, views);
                StringBuilder s = new StringBuilder("package " + PKG + ".databinding;\n\n"
                    + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                    + "import androidx.viewbinding.ViewBinding;\nimport " + PKG + ".R;\n\n"
                    + "public final class " + cls + " implements ViewBinding {\n"
                    + "    private final " + rootType + " rootView;\n");
                // params and argsList grow in step: one forms the constructor signature, the other
                // the call in bind. Both start with rootView, which bind casts because it receives
                // a plain View.
                StringBuilder params = new StringBuilder(rootType + " rootView"), assigns = new StringBuilder(), binds = new StringBuilder(), argsList = new StringBuilder("(" + rootType + ") rootView");
                for (String[] v : views) {
                    // The field uses the camel-cased id, while findViewById below uses the raw id.
                    String f = camel(v[0], false);
                    s.append("    public final ").append(v[1]).append(' ').append(f).append(";\n");
                    params.append(", ").append(v[1]).append(' ').append(f);
                    assigns.append("        this.").append(f).append(" = ").append(f).append(";\n");
                    argsList.append(", ").append(f);
                    // A view that is missing at bind time throws NullPointerException naming its
                    // id. An include's view goes to its own binding's bind; any other view is cast
                    // to its type.
                    binds.append("        View ").append(f).append("View = rootView.findViewById(R.id.").append(v[0]).append(");\n")
                        .append("        if (").append(f).append("View == null) throw new NullPointerException(\"Missing required view with ID: ").append(v[0]).append("\");\n")
                        .append("        ").append(v[1]).append(' ').append(f).append(" = ")
                        .append(v[2].equals("include") ? v[1] + ".bind(" + f + "View)" : "(" + v[1] + ") " + f + "View").append(";\n");
                }
                // inflate(inflater) passes a null parent and false. The three-argument inflate
                // always inflates unattached and then adds the view to parent itself when
                // attachToParent is true.
                s.append("\n    private ").append(cls).append('(').append(params).append(") {\n        this.rootView = rootView;\n").append(assigns).append("    }\n\n")
                    .append("    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n")
                    .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n        return inflate(inflater, null, false);\n    }\n\n")
                    .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                    .append("        View root = inflater.inflate(R.layout.").append(name).append(", parent, false);\n")
                    .append("        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n\n")
                    .append("    public static ").append(cls).append(" bind(View rootView) {\n").append(binds)
                    .append("        return new ").append(cls).append('(').append(argsList).append(");\n    }\n}\n");
                // An existing file of the same name is overwritten.
                Files.writeString(out.resolve(cls + ".java"), s.toString());
            }
        }
    }
}
