/*
 * Updates a GraalVM-style reflection configuration JSON file in place. It reads the file's
 * entries, scans each given package for classes and writes the whole list back pretty-printed.
 * Entries for scanned classes are forced to have every flag true, and new classes are appended, so
 * untouched entries keep their values and order. A missing or unreadable file is only logged, and
 * nothing is written.
 */
package com.ellevel.maven_plugin;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeUtils {
  private static final Logger log = LoggerFactory.getLogger(NativeUtils.class);

  public static void scanReflectionClass(ObjectMapper objectMapper, String reflectionConfigFile,
      String... packageNames) {
    // A null path falls back to this relative path, which resolves against the process working
    // directory.
    if (reflectionConfigFile == null) {
      reflectionConfigFile = "src/main/resources/reflect-config.json";
    }
    File f = new File(reflectionConfigFile);
    Map<String, ReflectionNative> reflectionMap = new HashMap<>();
    if (f.exists()) {
      List<ReflectionNative> reflections;
      try {
        // The result is wrapped in a new ArrayList so that processClass appends to a list this
        // method owns.
        reflections = new ArrayList<>(objectMapper.readValue(f, new TypeReference<List<ReflectionNative>>() {
        }));
      } catch (IOException e) {
        log.error("fail to read reflection-config.json file {}", f.getAbsoluteFile(), e);
        return;
      }
      // With duplicate names, the later entry wins in the map, so only that one gets its flags
      // updated. Both stay in the written list.
      reflections.forEach(it -> {
        reflectionMap.put(it.name, it);
      });

      for (String packageName : packageNames) {
        // Passing false keeps Object as a recorded supertype, which lets
        // getSubTypesOf(Object.class) return the scanned classes.
        Reflections reflect = new Reflections(packageName, new SubTypesScanner(false));

        reflect.getSubTypesOf(Object.class).forEach(cl -> {
          processClass(cl, reflectionMap, reflections);
        });

        // A class found by both queries is matched in the map on the second pass, so it is never
        // appended twice.
        reflect.getSubTypesOf(Serializable.class).forEach(cl -> {
          processClass(cl, reflectionMap, reflections);
        });
      }
      try {
        // Writing the full list keeps existing entries in file order, with newly found classes at
        // the end.
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(f, reflections);
      } catch (IOException e) {
        log.error("fail to write reflection-config.json file {}", f.getAbsoluteFile(), e);
      }
    } else {
      log.error("file reflection-config.json not found {}", f.getAbsoluteFile());
    }
  }

  // Known classes get every reflection flag enabled; unknown ones are appended with defaults.
  private static void processClass(Class<?> clazz, Map<String, ReflectionNative> reflectionMap,
      List<ReflectionNative> reflections) {
    log.info("process class {}", clazz);
    String className = clazz.getName();
    ReflectionNative reflectionNative;
    if (reflectionMap.containsKey(className)) {
      reflectionNative = reflectionMap.get(className);
      reflectionNative.queryAllPublicConstructors = true;
      reflectionNative.queryAllDeclaredConstructors = true;
      reflectionNative.queryAllPublicMethods = true;
      reflectionNative.queryAllDeclaredMethods = true;
      reflectionNative.allPublicConstructors = true;
      reflectionNative.allDeclaredConstructors = true;
      reflectionNative.allPublicMethods = true;
      reflectionNative.allDeclaredMethods = true;
      reflectionNative.allPublicFields = true;
      reflectionNative.allDeclaredFields = true;
      reflectionNative.allPublicClasses = true;
      reflectionNative.allDeclaredClasses = true;
    } else {
      reflectionNative = new ReflectionNative(className);
      reflectionMap.put(className, reflectionNative);
      reflections.add(reflectionNative);
    }
  }

  @Data
  @NoArgsConstructor
  public static class ReflectionNative {
    private String name;
    /**
     * All flags default to true, so a newly appended entry ends up with the same flags as a
     * rewritten existing one.
     */
    private boolean queryAllPublicConstructors = true;
    private boolean queryAllDeclaredConstructors = true;
    private boolean queryAllPublicMethods = true;
    private boolean queryAllDeclaredMethods = true;
    private boolean allPublicConstructors = true;
    private boolean allDeclaredConstructors = true;
    private boolean allPublicMethods = true;
    private boolean allDeclaredMethods = true;
    private boolean allPublicFields = true;
    private boolean allDeclaredFields = true;
    private boolean allPublicClasses = true;
    private boolean allDeclaredClasses = true;

    /**
     * Properties without a matching field, such as explicit method lists, are collected here. The
     * any-getter writes them back as top-level keys, so they survive the round trip.
     */
    @JsonIgnore
    private Map<String, Object> others = new HashMap<>();

    @JsonAnySetter
    public void add(String property, Object value) {
      others.put(property, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getOthers() {
      return others;
    }

    /**
     * Used for classes found in the scan that have no entry yet.
     */
    public ReflectionNative(String name) {
      this.name = name;
    }

  }
}
