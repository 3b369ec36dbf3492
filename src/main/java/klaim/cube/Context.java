/*
 * Holds the dimension registry and loads dimension files on threadCount worker threads, each given
 * this context, its index and the whole file array. loadFiles returns only after joining every
 * worker.
 */
package klaim.cube;

import java.io.File;
import java.nio.file.Path;

import klaim.cube.loaders.CsvFileLoader;

/**
 * Реестр измерений и параллельная загрузка их файлов
 */
public class Context {

    public final Cube registry = new Cube();
    public int threadCount = Runtime.getRuntime().availableProcessors();
    public static volatile boolean aborted;    // выставляется вызывающим для остановки загрузки

    public void loadFiles(File[] files) throws InterruptedException {
        FileLoaderThread[] threads = new FileLoaderThread[threadCount];
        // A threadCount of zero makes an empty array, so no thread starts and loadFiles returns at
        // once.
        for (short i = 0; i < threadCount; i++) {
            threads[i] = new FileLoaderThread(this, i, files);
            threads[i].start();
        }
        for (FileLoaderThread thread : threads)
            thread.join();
    }

    // файл Имя.csv загружается в зарегистрированное измерение Имя
    void loadFile(Path path, short index) {
        // Only a trailing .csv is cut, so example/Town.csv gives Town; an unregistered name makes
        // findDimension return null.
        String name = path.getFileName().toString().replaceFirst("\\.csv$", "");
        new CsvFileLoader(path.toString()).generate(registry, registry.findDimension(name));
    }

}
