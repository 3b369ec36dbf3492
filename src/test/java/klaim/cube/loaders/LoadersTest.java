/*
 * Tests the dimension loaders: CSV files with level and link columns and their error messages,
 * delimited path strings, a numeric range generator, and a loader of nested groups.
 */
package klaim.cube.loaders;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import klaim.cube.Cube;
import klaim.cube.Dimension;

public class LoadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text to a new temporary file and returns its path for CsvFileLoader.
     */
    private String csv(String text) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void csvMakesLevelsAndLinks() throws Exception {
        Cube cube = new Cube();
        Dimension kind = cube.add(new Dimension("Kind"));
        // Columns are separated by semicolons; id gives item ids and the Kind column gives
        // captions, so c is город and v is село.
        new CsvFileLoader(csv("id;Kind\nc;город\nv;село\n")).generate(cube, kind);
        Dimension town = cube.add(new Dimension("Town"));
        // id:Region and Region give the ids and captions of the region level, id and Town give the
        // leaves, and @Kind links to a Kind item given by id, by caption or as null.
        new CsvFileLoader(csv("id:Region;Region;id;Town;@Kind\n"
                + "16;Татарстан;1;Казань;c\n16;Татарстан;2;Шали;село\n02;Башкирия;3;Уфа;null\n")).generate(cube, town);

        assertFalse(town.isFlat());
        Dimension.Item tatarstan = town.findItemById("16");
        // Each region appears once, in file order, although Татарстан has two rows.
        assertEquals(Arrays.asList(tatarstan, town.findItemById("02")), town.getRoot().children);
        assertEquals(2, tatarstan.children.size());
        Dimension.Item shali = tatarstan.children.get(1);
        assertEquals("Шали", shali.getCaption());
        assertEquals("v", shali.links.get(kind).getId());
        // A link value of null links to the root of Kind.
        assertEquals(kind.getRoot(), town.findItemById("3").links.get(kind));
    }

    @Test
    public void csvErrors() throws Exception {
        Cube cube = new Cube();
        Dimension town = cube.add(new Dimension("Town"));
        assertError("Неверное число столбцов 1 в строке 3", csv("id;Town\n1;Казань\n2\n"), cube, town);
        assertError("Нет данных в файле", csv(""), cube, town);
        // A link column needs its dimension registered in the cube beforehand.
        assertError("Не найдено дополнительное измерение Kind", csv("Town;@Kind\nКазань;c\n"), cube, town);
        cube.add(new Dimension("Kind"));
        // Kind is registered but empty, so id c is not found.
        assertError("Не найден элемент с id c", csv("Town;@Kind\nКазань;c\n"), cube, town);
        String region = "id:Region;Region;Town\n";
        // Region id 16 appears again with a different caption.
        assertError("новое значение Башкирия", csv(region + "16;Татарстан;Казань\n16;Башкирия;Уфа\n"), cube, town);
        // The caption Татарстан appears again with a different id.
        assertError("повторное значение Татарстан", csv(region + "16;Татарстан;Казань\n17;Татарстан;Уфа\n"), cube, town);
    }

    private void assertError(String message, String path, Cube cube, Dimension dimension) {
        try {
            new CsvFileLoader(path).generate(cube, dimension);
            fail(message);
        } catch (Exception e) {
            // Messages are matched by substring, and the actual message is reported on failure.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void delimitedPathMakesTreeAndLinks() {
        Cube cube = new Cube();
        Dimension kind = cube.add(new Dimension("Kind"));
        kind.addFlatItem("c", "город");
        Dimension town = cube.add(new Dimension("Town"));
        // Levels are split by ::, and each part before the last is an id; @Kind:c links to Kind
        // item c, while Шали@X= yields the caption Шали@X.
        new DelimitedPathLoader("16::Татарстан", "16::1::Казань@Kind:c", "16::2::Шали@X=").generate(cube, town);

        Dimension.Item tatarstan = town.findItemById("16");
        assertEquals(Arrays.asList(tatarstan), town.getRoot().children);
        assertEquals(Arrays.asList("Казань", "Шали@X"),
                Arrays.asList(tatarstan.children.get(0).getCaption(), tatarstan.children.get(1).getCaption()));
        assertEquals("c", town.findItemById("1").links.get(kind).getId());

        Dimension plain = cube.add(new Dimension("Plain"));
        // Without :: the text before @ becomes the id, and the link suffix still applies.
        new DelimitedPathLoader("Уфа@Kind:c").generate(cube, plain);
        assertEquals("c", plain.findItemById("Уфа").links.get(kind).getId());
    }

    @Test(expected = RuntimeException.class)
    public void delimitedPathNeedsSeparatorInEveryElement() {
        // The constructor already rejects these elements, before any generate call.
        new DelimitedPathLoader("1:Казань", "Уфа");
    }

    @Test
    public void rangeGeneratorAddsNumbers() {
        Dimension numbers = new Dimension("N");
        // The range excludes its end: 3 to 6 gives 3, 4 and 5, so the third child has id 5.
        new GeneratorLoader(new GeneratorLoader.RangeGenerator(3, 6)).generate(new Cube(), numbers);
        assertEquals(3, numbers.getRoot().children.size());
        assertEquals("5", numbers.getRoot().children.get(2).getId());
    }

    @Test
    public void nestedGroups() {
        // Three top-level names, each mapped to null.
        Map<String, Map> groups = new TreeMap<>();
        groups.put("a", null);
        groups.put("b", null);
        groups.put("c", null);
        List<String> names = new ArrayList<>(Arrays.asList("a", "b", "c"));
        NestedGroupLoader loader = new NestedGroupLoader(names, groups);

        // Grouping a and b under ab leaves ab and c at the root, with a and b as the children of
        // ab.
        loader.addGroupMembers(null, "ab", Arrays.asList("a", "b"));
        Dimension grouped = new Dimension("G");
        loader.generate(new Cube(), grouped);
        assertEquals(Arrays.asList("ab", "c"), captions(grouped.getRoot().children));
        assertEquals(Arrays.asList("a", "b"), captions(grouped.findItemById("ab").children));

        // Removing ab puts a, b and c back at the root, and no item ab remains.
        loader.removeGroup(null, "ab");
        Dimension flat = new Dimension("F");
        loader.generate(new Cube(), flat);
        assertEquals(Arrays.asList("a", "b", "c"), captions(flat.getRoot().children));
        assertNull(flat.findItemById("ab"));
    }

    private static List<String> captions(List<Dimension.Item> items) {
        List<String> result = new ArrayList<>();
        for (Dimension.Item item : items) result.add(item.getCaption());
        return result;
    }

}
