/*
 * Passes a Jackson mapper, the first argument as path and package demo.reg to
 * NativeUtils.scanReflectionClass.
 */
package demo;

import com.ellevel.maven_plugin.NativeUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

public class App {
    public static void main(String[] args) {
        NativeUtils.scanReflectionClass(new ObjectMapper(), args[0], "demo.reg");
    }
}
