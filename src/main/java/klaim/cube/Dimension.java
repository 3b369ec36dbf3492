/*
 * Stores one dimension as a tree under an all root, and every item can also be found by id and by
 * caption through two maps that addItem fills. Each item gets a sequential index and may link to
 * one item in each other dimension. Every addItem overload ends in the four-argument form, which
 * calls the newItem factory so that subclasses choose the item type. resolve reads a query's
 * choice for this dimension and falls back to the root.
 */
package klaim.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Измерение куба: дерево элементов под корнем "all"
 */
public class Dimension {

    public final String name;
    long id;    // задаётся Cube.add

    /**
     * Null means flat; only setLevels changes it.
     */
    private List<String> levels;
    private Item root;
    /**
     * Counts every item added since the last clear, root included, and supplies the next index.
     */
    int itemCount;
    final Map<String, Item> itemsById = new HashMap<>();
    /**
     * A later item with the same caption replaces the earlier one here, and itemsById does the
     * same for ids.
     */
    private final Map<String, Item> itemsByCaption = new HashMap<>();

    public Dimension(String name) {
        this.name = name;
        clear();
    }

    // удаляет все элементы и создаёт новый корень
    public void clear() {
        itemsById.clear();
        itemsByCaption.clear();
        itemCount = 0;
        // After clear the root takes index 0 and id all.
        root = addItem(null, "all", "all", "all");
    }

    public boolean isFlat() {
        return levels == null;
    }

    public void setLevels(List<String> levels) {
        this.levels = levels;
    }

    public Item getRoot() {
        return root;
    }

    // фабрика элементов: источник данных создаёт ItemWithIndex
    Item newItem(String id, String caption, String originalCaption) {
        return new Item(this, id, caption, originalCaption);
    }

    // без родителя элемент остаётся вне дерева, пока его не возьмёт addChild группы
    public Item addItem(Item parent, String id, String caption, String originalCaption) {
        Item item = newItem(id, caption, originalCaption);
        item.index = itemCount++;
        itemsById.put(id, item);
        itemsByCaption.put(caption, item);
        // Duplicate ids or captions are not rejected: the maps point to the newest item while the
        // older one stays in its parent's children.
        if (parent != null) parent.addChild(item);
        return item;
    }

    public Item addItem(Item parent, String name) {
        // The name serves as both id and caption.
        return addItem(parent, name, name);
    }

    public Item addItem(Item parent, String id, String caption) {
        return addItem(parent, id, caption, caption);
    }

    public Item addItem(String id, String caption) {
        return addItem(root, id, caption);
    }

    public Item addFlatItem(String id, String caption) {
        return addItem(root, id, caption);
    }

    public Item addFlatItem(String caption) {
        return addItem(root, caption);
    }

    public Item findItemById(String id) {
        return itemsById.get(id);
    }

    public Item findItemByCaption(String caption) {
        return itemsByCaption.get(caption);
    }

    // сначала по id, затем по названию
    public Item findItemByKey(String key) {
        // If one item has id 2 and another is captioned 2, key 2 returns the first.
        Item item = findItemById(key);
        return item != null ? item : findItemByCaption(key);
    }

    // элемент запроса в этом измерении, корень если запрос его не задаёт
    public Item resolve(Query query) {
        Item item = query.items.get(this);
        return item != null ? item : root;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Item {
        final Dimension dimension;
        final String id;
        final String caption;
        final String originalCaption;
        int index;
        public final List<Item> children = new ArrayList<>();
        public final Map<Dimension, Item> links = new HashMap<>();  // измерение -> элемент
        String duplicateId;
        String duplicateCaption;

        Item(Dimension dimension, String id, String caption, String originalCaption) {
            this.dimension = dimension;
            this.id = id;
            this.caption = caption;
            this.originalCaption = originalCaption;
        }

        public String getId() {
            return id;
        }

        public String getCaption() {
            return caption;
        }

        public void addChild(Item child) {
            children.add(child);
        }

        /**
         * The key is the linked item's own dimension, so a second link into that dimension
         * replaces the first.
         */
        public void link(Cube cube, Item item) {
            links.put(item.dimension, item);
        }

        public void markDuplicateId(String id) {
            duplicateId = id;
        }

        public void markDuplicateCaption(String caption) {
            duplicateCaption = caption;
        }
    }

    // строка источника данных
    public static class ItemWithIndex extends Item {
        public int value;

        ItemWithIndex(Dimension dimension, String id, String caption, String originalCaption) {
            super(dimension, id, caption, originalCaption);
        }

        // значение группы - сумма значений её детей
        public void recalculate(int[][] data) {
            // Leaves keep their stored value, and a group recurses into its children first, so a
            // group over leaves 3 and 4 ends with 7 and nested groups sum from the bottom up.
            // Every child must be an ItemWithIndex or the cast fails.
            if (children.isEmpty()) return;
            value = 0;
            for (Item child : children) {
                ((ItemWithIndex) child).recalculate(data);
                value += ((ItemWithIndex) child).value;
            }
        }
    }

}
