/*
 * Registry of dimensions looked up by name or by the numeric id that add assigns, plus one static
 * result cache shared by every Cube.
 */
package klaim.cube;

import java.util.HashMap;
import java.util.Map;

/**
 * Измерения куба по имени и по id
 */
public class Cube {

    public static final ResultCache resultCache = new ResultCache();

    private final Map<String, Dimension> dimensionsByName = new HashMap<>();
    private final Map<Long, Dimension> dimensionsById = new HashMap<>();

    // присваивает измерению следующий id
    public <T extends Dimension> T add(T dimension) {
        // Ids follow registration order, 1 for the first dimension and 2 for the second; re-adding
        // a name replaces the name entry but still takes a new id.
        dimension.id = dimensionsById.size() + 1;
        dimensionsByName.put(dimension.name, dimension);
        dimensionsById.put(dimension.id, dimension);
        return dimension;
    }

    public Dimension findDimension(String name) {
        return dimensionsByName.get(name);
    }

    public Dimension get(long id) {
        return dimensionsById.get(id);
    }

    // закешированные результаты запросов по имени источника
    public static class ResultCache extends HashMap<String, HashMap<String, String>> {
        public HashMap<String, String> find(String name) {
            return get(name);
        }
    }

}
