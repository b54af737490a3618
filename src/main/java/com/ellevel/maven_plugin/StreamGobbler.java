/*
 * Reads a stream line by line and passes each line, without its terminator, to a consumer, as a
 * Runnable for another thread.
 */
package com.ellevel.maven_plugin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

public class StreamGobbler implements Runnable {

    private final InputStream inputStream;
    private final Consumer<String> consumer;

    public StreamGobbler(InputStream inputStream, Consumer<String> consumer) {
        this.inputStream = inputStream;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Blocks until the stream ends, decodes with the platform default charset, and leaves the
        // stream open.
        new BufferedReader(new InputStreamReader(inputStream)).lines().forEach(consumer);
    }
}
