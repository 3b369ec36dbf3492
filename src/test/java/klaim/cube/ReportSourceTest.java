/*
 * Tests ReportSource: prepare fills %%key%% placeholders from its TemplateLoader and then **name**
 * markers from cached results, and the figures add, average and reset.
 */
package klaim.cube;

import static org.junit.Assert.*;

import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.Test;

import klaim.cube.loaders.TemplateLoader;

public class ReportSourceTest {

    private ReportSource report(String name) {
        ReportSource report = new ReportSource(name);
        report.query = "select **total** from staff where town = '%%town%%'";
        report.loader = new TemplateLoader("staff", new TemplateLoader.Placeholder("town", "Город"));
        return report;
    }

    @Test
    public void prepareFillsValuesThenCachedResults() throws Exception {
        ReportSource report = report("Report");
        report.loader.set("town", "Казань");
        HashMap<String, String> results = new HashMap<>();
        // The cached version is the hash code of the query with the town filled in, and total is
        // the value expected in place of **total**.
        results.put("version", Integer.toString("select **total** from staff where town = 'Казань'".hashCode()));
        results.put("total", "12");
        Cube.resultCache.put("Report", results);
        // The result cache is static, so the entry is removed in finally.
        try {
            report.prepare();
        } finally {
            Cube.resultCache.remove("Report");
        }
        assertEquals("select 12 from staff where town = 'Казань'", report.query);
        assertEquals("staff", report.getSourceName());
    }

    @Test
    public void prepareNeedsEveryValue() {
        try {
            // No value was set for town, so the message names the placeholder's label Город.
            report("Report").prepare();
            fail();
        } catch (Exception e) {
            assertEquals("Не задано значение Город", e.getMessage());
        }
    }

    @Test
    public void figuresAddAverageReset() {
        ReportSource total = new ReportSource("ShopMag");
        ReportSource day = new ReportSource(total);
        day.dayCount = 2;
        day.resultCount = 5;
        day.latestTime = LocalDateTime.of(2026, 12, 11, 9, 0);
        // Adding day twice gives dayCount 4 and resultCount 10, so the average is 10 / 4 = 2.5;
        // the empty source changes neither.
        total.add(day);
        total.add(day);
        total.add(new ReportSource("Empty"));
        assertEquals(2.5, total.average(), 0);
        assertEquals(day.latestTime, total.latestTime);
        assertTrue(total.isSpecial());
        assertFalse(new ReportSource("Sales").isSpecial());
        total.reset();
        assertEquals(0, total.resultCount);
        assertNull(total.latestTime);
    }

}
