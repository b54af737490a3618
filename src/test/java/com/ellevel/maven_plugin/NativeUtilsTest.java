/*
 * Runs NativeUtils.scanReflectionClass against reflection config files in a temporary directory.
 * The first test checks three things: an entry for a fixture-package class gets every boolean flag
 * set to true and keeps its other keys, an entry outside the package is left as it was, and
 * package classes absent from the file are appended. The second test checks that a missing path is
 * not created and that a truncated JSON file keeps its exact bytes.
 */
package com.ellevel.maven_plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeUtilsTest {

    private static final String PACKAGE = "com.ellevel.maven_plugin.fixture";
    private final ObjectMapper mapper = new ObjectMapper();

    @TempDir
    Path dir;

    @Test
    void listedClassesGetEveryFlagAndUnlistedOnesAreAppended() throws Exception {
        Path config = dir.resolve("reflect-config.json");
        Files.writeString(config, "[{\"name\":\"" + PACKAGE + ".OrderRcv\",\"allPublicMethods\":false,\"fields\":[{\"name\":\"id\"}]},"
                + "{\"name\":\"java.lang.String\",\"allDeclaredFields\":false}]");

        NativeUtils.scanReflectionClass(mapper, config.toString(), PACKAGE);

        JsonNode entries = mapper.readTree(config.toFile());
        JsonNode listed = entries.get(0);
        assertEquals(PACKAGE + ".OrderRcv", listed.get("name").asText());
        // Each boolean value must be true, while non-boolean values such as the fields array are
        // skipped; the key serves as the failure message.
        listed.fields().forEachRemaining(e -> assertTrue(!e.getValue().isBoolean() || e.getValue().asBoolean(), e.getKey()));
        assertEquals("id", listed.get("fields").get(0).get("name").asText());
        assertEquals("java.lang.String", entries.get(1).get("name").asText());
        assertFalse(entries.get(1).get("allDeclaredFields").asBoolean());
        // findValuesAsText searches the whole tree, so this passes wherever the appended
        // StockAutoItem entry lands.
        assertTrue(entries.findValuesAsText("name").contains(PACKAGE + ".StockAutoItem"));
    }

    @Test
    void missingOrMalformedFileIsNotWritten() throws Exception {
        Path missing = dir.resolve("missing.json");
        NativeUtils.scanReflectionClass(mapper, missing.toString(), PACKAGE);
        assertFalse(Files.exists(missing));

        Path malformed = dir.resolve("malformed.json");
        byte[] bytes = "[{\"name\": ".getBytes();
        Files.write(malformed, bytes);
        NativeUtils.scanReflectionClass(mapper, malformed.toString(), PACKAGE);
        assertArrayEquals(bytes, Files.readAllBytes(malformed));
    }
}
