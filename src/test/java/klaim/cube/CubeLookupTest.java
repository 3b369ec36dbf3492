/*
 * Tests CubeLookup over Town, Year and the Sales source: apply writes into the row named by the
 * table's Comment column, check reports matches, and the lookup survives duplication, rebinding
 * and Java serialization.
 */
package klaim.cube;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

public class CubeLookupTest {

    Context context = new Context();
    Dimension town = context.registry.add(new Dimension("Town"));
    Dimension year = context.registry.add(new Dimension("Year"));
    DataSource sales = context.registry.add(new DataSource("Sales", "Comment"));
    CubeLookup lookup;

    @Before
    public void setUp() {
        town.addFlatItem("Казань");
        town.addFlatItem("Уфа");
        year.addFlatItem("2026");
        sales.addFlatItem("old");
        // Columns are tab-separated and rows end in CRLF; the Comment column names Sales rows,
        // where old already exists and new does not.
        lookup = new CubeLookup(context, "Year\tComment\tTown\r\n2026\told\tКазань\r\n2026\tnew\tУфа", sales);
        lookup.bind(sales, context);
    }

    private Query query(String townCaption) {
        Query query = new Query.QueryKey(new Query());
        query.setItem(town.findItemByCaption(townCaption));
        query.setItem(year.findItemByCaption("2026"));
        return query;
    }

    @Test
    public void applyWritesIntoCommentRow() {
        Query.QueryKey key = (Query.QueryKey) query("Уфа");
        lookup.apply(key, 42);
        // setUp added only old, so the row new comes from the lookup.
        Dimension.ItemWithIndex row = (Dimension.ItemWithIndex) sales.findItemByCaption("new");
        assertEquals(42, row.value);
        assertSame(row, sales.resolve(key.target));

        // check echoes the stamp for a query matching a table line and gives -1 for an empty
        // query; the duplicate still matches.
        assertEquals(7, lookup.check(query("Казань"), 7));
        assertEquals(-1, lookup.check(new Query(), 7));
        assertEquals(7, lookup.duplicate().check(key, 7));
        // After rebinding, the root value is the sum of its rows: 0 for old plus 42 for new.
        lookup.bind(sales, context);
        assertEquals(42, ((Dimension.ItemWithIndex) sales.getRoot()).value);
    }

    @Test(expected = RuntimeException.class)
    public void tableNeedsCommentColumn() {
        // A table without the Comment column is rejected.
        new CubeLookup(context, "Town\r\nКазань", sales);
    }

    @Test
    public void restoreAfterSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(lookup);
        }
        CubeNode restored = (CubeNode) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // restore must run against the context before the deserialized node is checked.
        restored.restore(context);
        assertEquals(5, restored.check(query("Уфа"), 5));
    }

}
