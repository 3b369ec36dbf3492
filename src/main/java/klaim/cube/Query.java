/*
 * Maps each dimension to the single item that a query selects.
 */
package klaim.cube;

import java.util.HashMap;
import java.util.Map;

/**
 * Выбранный элемент в каждом измерении
 */
public class Query {

    final Map<Dimension, Dimension.Item> items = new HashMap<>();

    public void setItem(Dimension.Item item) {
        // Keyed by the item's dimension, so a second item from that dimension replaces the first.
        items.put(item.dimension, item);
    }

    public static class QueryKey extends Query {
        public final Query target;  // указывает на записанную строку

        public QueryKey(Query target) {
            this.target = target;
        }
    }

}
