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
        for (String s : nestedPathElements) {
            if (!s.endsWith("=")) s = s.split("@")[0];
            int k1 = s.indexOf("::");
            int k0 = s.indexOf(":");
            if (k1 > 0 && (k0 < 0 || k0 >= k1)) separator = "::";
            else
            if (k0 > 0) separator = ":";
            if (separator != null) break;
        }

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
            if (!ignoreId && item.contains("@")) {
                String[] links = item.split("@");
                item = links[0];
                for (int i = 1; i < links.length; i++) {
                    String[] link = links[i].split(":");
                    Dimension d = cube.findDimension(link[0]);
                    Dimension.Item l = d.findItemById(link[1]);
                    lookups.add(l);
                }

            }
            String id = item;
            String caption = item;
            Dimension.Item i;
            if (separator != null) {
                String[] z = item.split(separator);
                if (z.length > 2) {
                    Dimension.Item p = dimension.findItemById(z[0]);
                    i = dimension.addItem(p, z[1], z[2]);
                } else {
                    i = dimension.addItem(z[0], z[1]);
                }
            } else {
                i = dimension.addItem(id, caption);
            }
            for (Dimension.Item lookup : lookups) i.link(cube, lookup);
        }
    }

}
