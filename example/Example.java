import java.io.File;

import klaim.cube.Context;
import klaim.cube.CubeLookup;
import klaim.cube.DataSource;
import klaim.cube.Dimension;
import klaim.cube.Query;
import klaim.cube.ReportSource;
import klaim.cube.loaders.TemplateLoader;

/**
 * Пример: загрузка измерений, lookup в источник данных, шаблон запроса ведомости.
 * Запуск из корня проекта: java -cp target/classes example/Example.java
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // файлы измерений; Town ссылается на Kind, поэтому один поток грузит их по порядку
        Context context = new Context();
        // Town.csv links to Kind items, so Kind.csv must be fully loaded before Town.csv is read.
        context.threadCount = 1;
        // Both dimensions must be registered before loadFiles, which finds them by file name. Kind
        // gets id 1 and Town gets id 2.
        Dimension kind = context.registry.add(new Dimension("Kind"));
        Dimension town = context.registry.add(new Dimension("Town"));
        context.loadFiles(new File[] {new File("example/Kind.csv"), new File("example/Town.csv")});
        for (Dimension.Item region : town.getRoot().children)
            for (Dimension.Item item : region.children)
                System.out.println(region.getCaption() + " / " + item.getCaption() + ": " + item.links.get(kind).getCaption());

        // lookup: строки таблицы привязываются к строкам источника по комментарию
        DataSource sales = context.registry.add(new DataSource("Sales", "Comment"));
        // The table is tab-separated with CRLF line ends and a header row. It needs a column named
        // like the source's commentHeader ("Comment").
        CubeLookup lookup = new CubeLookup(context, "Town\tComment\r\nКазань\tпродажи Казани\r\nУфа\tпродажи Уфы", sales);
        lookup.bind(sales, context);
        System.out.println("строк в источнике: " + sales.getRoot().children.size());

        // запись значения в ячейку Уфа
        Dimension.Item ufa = town.findItemByCaption("Уфа");
        // apply writes the row it touched into key.target, so the key wraps its own empty Query.
        Query.QueryKey key = new Query.QueryKey(new Query());
        key.setItem(ufa);
        lookup.apply(key, 42);
        // The cast holds because every DataSource item is created as ItemWithIndex. resolve falls
        // back to the root if target sets no Sales item.
        Dimension.ItemWithIndex row = (Dimension.ItemWithIndex) sales.resolve(key.target);
        System.out.println(row.getCaption() + " = " + row.value);

        // шаблон запроса ведомости
        ReportSource report = new ReportSource("Staff");
        // prepare replaces %%town%% with the loader value that has key "town".
        report.query = "select count(*) from staff where town_id = %%town%%";
        report.loader = new TemplateLoader("staff", new TemplateLoader.Placeholder("town", "Город"));
        report.loader.set("town", ufa.getId());
        report.prepare();
        System.out.println(report.query);
    }

}
