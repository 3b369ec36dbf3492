/*
 * Dimension whose items, root included, are ItemWithIndex rows holding an int value, reachable by
 * position after rebuildIndex.
 */
package klaim.cube;

import java.io.IOException;

/**
 * Таблица, в которую lookup записывает значения; её строки - ItemWithIndex
 */
public class DataSource extends Dimension {

    public final String commentHeader;
    private ItemWithIndex[] rows;

    public DataSource(String name, String commentHeader) {
        super(name);
        this.commentHeader = commentHeader;
    }

    @Override
    Item newItem(String id, String caption, String originalCaption) {
        return new ItemWithIndex(this, id, caption, originalCaption);
    }

    public long getStamp() {
        return id;
    }

    // новая строка под корнем
    public Item createItem(String caption, Context context) throws IOException {
        return addItem(getRoot(), caption);
    }

    // массив строк по индексу
    public void rebuildIndex() {
        // Until the first call rows is null; after it rows[i] is the item with index i, so call it
        // again after adding rows.
        rows = new ItemWithIndex[itemCount];
        for (Item item : itemsById.values()) rows[item.index] = (ItemWithIndex) item;
    }

    public Item getItemByIndex(int index) {
        return rows[index];
    }

    public void update(Query.QueryKey qk, int data, ItemWithIndex item) throws Exception {
        item.value = data;
    }

}
