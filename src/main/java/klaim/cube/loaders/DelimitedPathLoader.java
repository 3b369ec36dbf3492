/*
 * Fills a dimension from fixed strings, one item per string, optionally with a parent and links to
 * items of other dimensions. The constructor picks one id separator for all elements. generate
 * clears the dimension and adds items in the given order, so a parent must come before its
 * children.
 */
package klaim.cube.loaders;

import java.util.ArrayList;
import java.util.List;

import klaim.cube.Cube;
import klaim.cube.Dimension;

public class DelimitedPathLoader implements DimensionLoader {

    private String[] elements;
    private String separator = null;

    /**
     * Элементы задаются строками "id:caption" или "parentId:id:caption"
     * (разделитель ":" или "::" определяется по первому элементу, где он встречается до суффиксов связей).
     * Суффиксы "@измерение:id" связывают элемент с элементами других измерений;
     * строка, оканчивающаяся на "=", берётся без разбора таких связей.
     */
    public DelimitedPathLoader(String... nestedPathElements) {
        if (nestedPathElements.length < 1)
            throw new RuntimeException("Пустой список элементов");
        this.elements = nestedPathElements;
        // The first element with ":" or "::" after position 0 sets the separator, and "::" wins
        // only when no single colon comes before it; e.g. "a::b" gives "::" and "a:b::c" gives
        // ":". If no element has one, each element is both id and caption.
        for (String s : nestedPathElements) {
            if (!s.endsWith("=")) s = s.split("@")[0];
            int doubleColonAt = s.indexOf("::");
            int colonAt = s.indexOf(":");
            if (doubleColonAt > 0 && (colonAt < 0 || colonAt >= doubleColonAt)) separator = "::";
            else
            if (colonAt > 0) separator = ":";
            if (separator != null) break;
        }

        // Once a separator is chosen, every element must contain it.
        if (separator != null)
            for (String s : nestedPathElements)
                if (!(s.endsWith("=") ? s : s.split("@")[0]).contains(separator))
                    throw new RuntimeException("В значении элемента " + s + " не указан разделитель id " + separator);
    }

    @Override
    public void generate(Cube cube, Dimension dimension) {
        dimension.clear();
        for (String source : elements) {
            String item = source;
            boolean ignoreId = source.endsWith("=");
            if (ignoreId) item = item.substring(0, item.length() - 1);
            List<Dimension.Item> lookups = new ArrayList<>();
            // Each link is "dimension:id", split on a single colon whatever the separator; e.g.
            // "r::n1::North@Zone:z1" adds n1 captioned North under r and links it to Zone item z1.
            if (!ignoreId && item.contains("@")) {
                String[] links = item.split("@");
                item = links[0];
                for (int i = 1; i < links.length; i++) {
                    String[] link = links[i].split(":");
                    Dimension linkedDimension = cube.findDimension(link[0]);
                    lookups.add(linkedDimension.findItemById(link[1]));
                }

            }
            Dimension.Item newItem;
            if (separator != null) {
                String[] parts = item.split(separator);
                // Three parts are parent id, id and caption; otherwise the parts are id and
                // caption.
                if (parts.length > 2) {
                    Dimension.Item parent = dimension.findItemById(parts[0]);
                    newItem = dimension.addItem(parent, parts[1], parts[2]);
                } else {
                    newItem = dimension.addItem(parts[0], parts[1]);
                }
            } else {
                newItem = dimension.addItem(item, item);
            }
            for (Dimension.Item lookup : lookups) newItem.link(cube, lookup);
        }
    }

}
