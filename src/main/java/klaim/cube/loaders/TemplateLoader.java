/*
 * Holds the named parameters of a report query template as an ordered list of placeholders, each
 * with a key, a label and a value.
 */
package klaim.cube.loaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Параметры шаблона запроса ведомости
 */
public class TemplateLoader {

    public static class Placeholder {
        public String key;
        public String label;
        /**
         * Null until set assigns it.
         */
        public String value;

        public Placeholder(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    private final String name;
    private final List<Placeholder> placeholders;

    public TemplateLoader(String name, Placeholder... placeholders) {
        this.name = name;
        // Copied into an ArrayList because set may append, which the fixed-size Arrays.asList view
        // would refuse.
        this.placeholders = new ArrayList<>(Arrays.asList(placeholders));
    }

    public String name() {
        return name;
    }

    public int count() {
        return placeholders.size();
    }

    public Placeholder get(int i) {
        return placeholders.get(i);
    }

    // значение параметра с этим ключом; нет такого - добавляется новый
    public void set(String key, String value) {
        // Keys are compared exactly, and only the first placeholder with the key is updated; an
        // unknown key is appended with the key as its label.
        for (Placeholder ph : placeholders) {
            if (ph.key.equals(key)) {
                ph.value = value;
                return;
            }
        }
        Placeholder ph = new Placeholder(key, key);
        ph.value = value;
        placeholders.add(ph);
    }

    // параметры хранятся в памяти: освобождать нечего
    public void close() {
    }

}
