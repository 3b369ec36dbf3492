/*
 * Worker that loads a strided share of the files: thread index i takes files i, i+threadCount and
 * so on, e.g. threadCount 3 and index 1 give files 1, 4, 7; nothing loads if already aborted.
 */
package klaim.cube;

import java.io.File;

class FileLoaderThread extends Thread {
    final short index;
    final File[] files;
    final Context context;

    FileLoaderThread(Context context, short index, File[] files) {
        this.context = context;
        this.index = index;
        this.files = files;
    }

    @Override
    public void run() {
        if (!Context.aborted)
            for (int i = index; i < files.length; i += context.threadCount)
                context.loadFile(files[i].toPath(), index);
    }

}
