/*
 * Tests that loadFiles fills each registered dimension from its CSV file across worker threads,
 * and that a set aborted flag leaves the first one empty.
 */
package klaim.cube;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers A, B and C and writes A.csv, B.csv and C.csv, each a one-column file with the
     * dimension name as header and one row x0, x1 or x2.
     */
    private File[] files(Context context) throws Exception {
        String[] names = {"A", "B", "C"};
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            context.registry.add(new Dimension(names[i]));
            files[i] = folder.newFile(names[i] + ".csv");
            Files.writeString(files[i].toPath(), names[i] + "\nx" + i + "\n");
        }
        return files;
    }

    @Test
    public void loadsFilesInThreads() throws Exception {
        Context context = new Context();
        // Two threads for three files.
        context.threadCount = 2;
        context.loadFiles(files(context));
        for (String name : new String[] {"A", "B", "C"})
            assertEquals(1, context.registry.findDimension(name).getRoot().children.size());
        assertNotNull(context.registry.findDimension("C").findItemById("x2"));
    }

    @Test
    public void abortedLoadsNothing() throws Exception {
        Context context = new Context();
        // The flag is static, so the finally block resets it to keep it out of other tests.
        Context.aborted = true;
        try {
            context.loadFiles(files(context));
        } finally {
            Context.aborted = false;
        }
        assertTrue(context.registry.findDimension("A").getRoot().children.isEmpty());
    }

}
