/*
 * Maps combinations of dimension items to rows of a data source. It builds this map from a
 * tab-separated table whose header names each dimension plus one key column. The constructor
 * parses the table into a TreeMap of rows by key and a tree of nested HashMaps keyed by item
 * index, one level per dimension, with rows at the leaves. bind then resolves each key to an item
 * of the source, creating missing ones, and stores that item's index in the row. check and apply
 * walk the same tree with a query, so rowIndex only holds source positions after bind or restore
 * has run.
 */
package klaim.cube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CubeLookup extends CubeNode {


    /**
     * One entry per distinct key value; several table lines with the same key share it, and
     * rowIndex stays 0 until bind sets it.
     */
    static class Row implements java.io.Serializable {
        String key;
        int rowIndex;
    }

    transient DataSource source;
    transient List<Dimension> dimensions = new ArrayList<>();
    long stamp;
    long[] dimensionIds;

    Map<String, Row> entries = new TreeMap<>();
    // вложенные карты: индекс элемента каждого измерения -> ... -> Row
    Map<Integer, Object> index = new HashMap<>();


    /**
     * Shallow copy: the new lookup shares the same dimension list, id array, entries and index
     * objects with src, so a change made through either one is seen by both.
     */
    private CubeLookup(CubeLookup src) {
        source = src.source;
        stamp = src.stamp;
        dimensions = src.dimensions;
        dimensionIds = src.dimensionIds;
        entries = src.entries;
        index = src.index;
    }

    public CubeLookup(Context context, String data, DataSource source) {
        this.source = source;
        stamp = source.getStamp();
        int commentColumn = -1;
        Map<Dimension, Integer> indexes = new HashMap<>();
        // Lines must be separated by CRLF and the first line is the tab-separated header; e.g.
        // header "Region\tNote\tYear" with commentHeader "Note" gives dimensions [Region, Year]
        // and key column 1.
        String[] rows = data.split("\r\n");
        String headers[] = rows[0].split("\t");
        for (int h = 0; h < headers.length; h++) {
            if (headers[h].equals(source.commentHeader))
                commentColumn = h;
            else {
                // Every header other than the key column must name a registered dimension,
                // otherwise construction fails.
                Dimension dimension = context.registry.findDimension(headers[h]);
                if (dimension == null)
                    throw new RuntimeException("Не найдено измерение " + headers[h]);
                dimensions.add(dimension);
                indexes.put(dimension, h);
            }
        }
        if (commentColumn < 0)
            throw new RuntimeException("Не указан комментарий");
        // The ids are kept next to the transient dimension list so that restore can look the
        // dimensions up again.
        dimensionIds = new long[dimensions.size()];
        for (int i = 0; i < dimensions.size(); i++)
            dimensionIds[i] = dimensions.get(i).id;

        for (int r = 1; r < rows.length; r++) {
            String[] cols = rows[r].split("\t");
            Row row = entries.get(cols[commentColumn]);
            if (row == null) {
                row = new Row();
                row.key = cols[commentColumn];
                entries.put(row.key, row);
            }
            // Walks one map level per dimension in header order, and the last dimension's item
            // index maps straight to the Row, so a later line with the same item combination
            // replaces the earlier leaf; e.g. line "North\tx\t2020" sets index[north][2020] to row
            // x.
            Map current = index;
            for (int i = 0; i < dimensions.size(); i++) {
                Dimension dimension = dimensions.get(i);
                Dimension.Item item = dimension.findItemByCaption(cols[indexes.get(dimension)]);
                int index = item.index;
                if (i == dimensions.size() - 1) {
                    current.put(index, row);
                } else {
                    Map next = (Map) current.get(index);
                    if (next == null) {
                        next = new HashMap();
                        current.put(index, next);
                    }
                    current = next;
                }
            }

        }
    }

    public void bind(DataSource source, Context context) {
        for (Row row : entries.values()) {
            // The key is matched by caption against the source, a missing caption gets a new item,
            // and an IOException from creating it is rethrown unchecked.
            Dimension.Item item = source.findItemByCaption(row.key);
            if (item == null) {
                try {
                    item = source.createItem(row.key, context);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            row.rowIndex = item.index;
        }
        // Runs once after all rows are bound, so newly created items are indexed before the root
        // recalculates.
        source.rebuildIndex();   // пересоздать индекс
        ((Dimension.ItemWithIndex) source.getRoot()).recalculate(null);
    }

    @Override
    boolean hasDimensionId(long id) {
        for (long k : dimensionIds)
            if (k == id) return true;
        return false;
    }

    CubeLookup copy() {
        return new CubeLookup(this);
    }

    @Override
    void restore(Context context) {
        // после десериализации transient-поля пусты и восстанавливаются по id
        if (dimensions == null) {
            dimensions = new ArrayList<>();
            for (int i = 0; i < dimensionIds.length; i++) {
                dimensions.add(context.registry.get(dimensionIds[i]));
            }
            // The source is fetched from the registry under stamp; bind then runs on every
            // restore, whether or not the fields were rebuilt.
            source = (DataSource) context.registry.get(stamp);
        }
        bind(source, context);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    int check(Query query, int syncStamp) {
        // Returns syncStamp unchanged when the query reaches a row, and -1 otherwise.
        if (findRowIndex(query) >= 0)
            return syncStamp;
        else
            return -1;
    }

    @Override
    public int indexOf(Dimension.Item item) {
        return -1;
    }

    @Override
    Dimension.Item itemAt(Dimension dimension, int index) {
        return null;
    }

    /**
     * Resolves each dimension against the query to an item index and follows the nested maps; a
     * missing step or leaf yields -1, otherwise the row's source index.
     */
    private int findRowIndex(Query query) {
        Map current = index;
        for (int i = 0; i < dimensions.size(); i++) {
            int index = dimensions.get(i).resolve(query).index;
            if (i == dimensions.size() - 1) {
                Row row = (Row) current.get(index);
                if (row != null) return row.rowIndex;
                else return -1;
            } else {
                current = (Map) current.get(index);
                if (current == null) return -1;
            }
        }
        return -1;
    }

    public void apply(Query.QueryKey qk, int data) {
        // обновить данные в таблице
        int rowIndex = findRowIndex(qk);
        if (rowIndex >= 0) {
            Dimension.ItemWithIndex item = (Dimension.ItemWithIndex) source.getItemByIndex(rowIndex);
            try {
                source.update(qk, data, item);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            qk.target.setItem(item);
        }
    }

    @Override
    CubeNode duplicate() {
        return copy();
    }

}
