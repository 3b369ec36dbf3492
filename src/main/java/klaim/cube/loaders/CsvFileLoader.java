/*
 * Fills a dimension from a UTF-8 file of semicolon-separated lines. The header line gives each
 * column a role: a plain "id" column, "id:Level" id columns, "@Dim" columns that link items to
 * another dimension, and plain level names whose values are captions. Each data line then finds or
 * creates one item per level, each under the previous one, and links the deepest item to the extra
 * dimensions. Any exception, checked or not, leaves generate unwrapped.
 */
package klaim.cube.loaders;

import java.io.BufferedReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import klaim.cube.Cube;
import klaim.cube.Dimension;

public class CsvFileLoader implements DimensionLoader {

    String path;

    public CsvFileLoader(String path) {
        this.path = path;
    }

    /**
     * Runs before any data is read; the default empties the dimension, and subclasses may override
     * it.
     */
    protected void prepare(Dimension dimension) {
        dimension.clear();
    }

    @Override
    public void generate(Cube cube, Dimension dimension) {

        try {
            Path fileToRead = Paths.get(path);
            // A cube dimension named after this one plus "_id" gets a link from each line's item
            // to its item for the line's id column.
            Dimension idDimension = cube.findDimension(dimension.name + "_id");
            try (
                    BufferedReader reader = Files.newBufferedReader(fileToRead, Charset.forName("UTF-8"))
            ) {

                prepare(dimension);

                String line = reader.readLine();
                if (line == null) throw new Exception("Нет данных в файле " + path);
                String[] firstLine = line.split(";");
                int fieldNumber = firstLine.length;
                // определяем параметры
                List<String> idNames = new ArrayList<>();
                Map<String, Integer> namesToColumns = new HashMap<>();
                Map<String, Integer> idsToColumns = new HashMap<>();
                int idColumn = -1;
                Map<Dimension, Integer> extras = new HashMap<>();

                for (int i = 0; i < firstLine.length; i++) {
                    String header = firstLine[i];
                    // The id role is matched case-insensitively. For a level X, an "id:X" column
                    // supplies ids and a plain "X" column supplies captions whatever their order,
                    // and each falls back to the other's column when only one is present.
                    if (header.toLowerCase().equals("id")) idColumn = i;
                    else
                    if (header.toLowerCase().startsWith("id:")) {
                        idsToColumns.put(header.substring(3), i);
                        namesToColumns.putIfAbsent(header.substring(3), i);
                    } else {
                        if (header.startsWith("@")) {
                            Dimension extra = cube.findDimension(header.substring(1));
                            if (extra == null) throw new Exception("Не найдено дополнительное измерение " + header.substring(1) + " в файле " + path);
                            extras.put(extra, i);
                        } else {
                            idNames.add(header);
                            namesToColumns.put(header, i);
                            idsToColumns.putIfAbsent(header, i);
                        }
                    }
                }

                // The plain id column serves as the id of the last, deepest level.
                if (idColumn >= 0) idsToColumns.put(idNames.get(idNames.size() - 1), idColumn);
                // Levels are declared for hierarchical dimensions or when the file has more than
                // one level.
                if (!dimension.isFlat() || idNames.size() > 1) dimension.setLevels(idNames);
                if (idDimension != null) extras.put(idDimension, idColumn);


                int lineNumber = 1;
                Set<String> duplicateIds = new HashSet<>();
                Map<List<String>, Dimension.Item> createdItems = new HashMap<>();
                Set<String> duplicateCaptions = new HashSet<>();


                while ((line = reader.readLine()) != null) {

                    lineNumber++;
                    // String.split drops trailing empty strings, so a line ending in empty fields
                    // counts fewer columns and fails this check.
                    String[] row = line.split(";");
                    if (row.length != fieldNumber)
                        throw new Exception("Неверное число столбцов " + row.length + " в строке " + lineNumber + ", ожидалось " + fieldNumber + " в файле " + path);
                    Dimension.Item parent = dimension.getRoot();

                    // одноуровневое измерение с одним полем - элемент создаётся напрямую
                    if (dimension.isFlat() && idNames.size() == 1) {
                        // A flat dimension with one level gets one item per line, built with the
                        // id column if present and from the caption alone otherwise.
                        if (idColumn >= 0) {
                            parent = dimension.addFlatItem(row[idColumn], row[namesToColumns.get(idNames.get(0))]);
                        } else {
                            parent = dimension.addFlatItem(row[namesToColumns.get(idNames.get(0))]);
                        }
                    } else {
                        // заполняем классификатор значения
                        for (int i = 0; i < idNames.size(); i++) {
                            String idName = idNames.get(i);
                            String id = row[idsToColumns.get(idName)];
                            String caption = row[namesToColumns.get(idName)];
                            // Lookup order: an existing item by id, then an item created earlier
                            // under a suffixed id for the same id and parent.
                            Dimension.Item item = dimension.findItemById(id);
                            if (item == null) item = createdItems.get(Arrays.asList(id, parent.getId()));
                            if (item == null) {
                                // A new id may not reuse a caption already present in the
                                // dimension.
                                Dimension.Item dup = dimension.findItemByCaption(caption);
                                if (dup != null)
                                    throw new Exception("В столбце " + idName + " для id " + id + " в строке " + lineNumber + " повторное значение " + caption + " в файле " + path);

                                String nid = id;
                                // Appends #2, #3 and so on to the id until no item has it; the
                                // loop leaves item null before addItem.
                                for (int k = 2; (item = dimension.findItemById(nid)) != null; k++) nid = id + "#" + k;
                                String ncaption = caption;
                                for (int k = 2; (item = dimension.findItemByCaption(ncaption)) != null; k++)
                                    ncaption = caption + "#" + k;
                                item = dimension.addItem(parent, nid, ncaption, caption);
                                // A suffixed item is remembered under its original id and parent
                                // so later lines reach it through the lookup above, and the base
                                // id is recorded once for marking.
                                if (nid.length() > id.length()) {
                                    if (nid.equals(id + "#2")) duplicateIds.add(id);
                                    createdItems.put(Arrays.asList(id, parent.getId()), item);
                                }
                                if (ncaption.length() > caption.length() && ncaption.equals(caption + "#2"))
                                    duplicateCaptions.add(caption);
                            }
                            // An id seen again must carry the same caption, so one id with two
                            // captions across lines is rejected.
                            if (!item.getCaption().equals(caption))
                                throw new Exception("В столбце " + idName + " для id " + id + " в строке " + lineNumber + " новое значение " + caption + " в файле " + path);
                            // The next level is created under this item, and after the loop parent
                            // is the deepest item, which the extras link.
                            parent = item;
                        }
                    }
                    // заполняем дополнительные классификаторы
                    for (Map.Entry<Dimension, Integer> e : extras.entrySet()) {
                        Dimension extra = e.getKey();
                        // The value "null" or an empty field links to the extra dimension's root;
                        // any other value must match an existing key.
                        String id = row[e.getValue()];
                        if (id.equals("null")) id = null;
                        if (id == null || id.equals("")) id = null;
                        Dimension.Item item;
                        if (id == null) item = extra.getRoot();
                        else {
                            item = extra.findItemByKey(id);
                            if (item == null)
                                throw new Exception("Не найден элемент с id " + id + " в дополнительном измерении " + extra + " в строке " + lineNumber + " в файле " + path);
                        }
                        parent.link(cube, item);
                    }

                }
                // Marking runs after the whole file is read, so every duplicate is known first.
                for (String id : duplicateIds) dimension.findItemById(id).markDuplicateId(id);
                for (String caption : duplicateCaptions) dimension.findItemByCaption(caption).markDuplicateCaption(caption);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // пробрасывает исходное исключение без обёртки
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }


}
