/*
 * Drives two Maven mojos without a Maven runtime by writing their private fields through
 * reflection. One test runs shell commands with platform prefixes and checks which files appear.
 * The other checks the Java source generated for doRegisterClass calls.
 */
package com.ellevel.maven_plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class PluginMojosTest {

    @TempDir
    Path dir;

    /**
     * getDeclaredField looks only at the mojo's own class, so a field inherited from a superclass
     * raises NoSuchFieldException.
     */
    private static void set(Object mojo, String name, Object value) throws Exception {
        Field field = mojo.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(mojo, value);
    }

    @Test
    @Timeout(30)
    void commandRunnerRunsLinuxOnlyCommandsInBaseDirAndSkipsWindowOnlyOnes() throws Exception {
        MavenProject project = new MavenProject();
        // MavenProject takes its base directory from the pom file's parent, so the commands should
        // create their files in dir.
        project.setFile(dir.resolve("pom.xml").toFile());
        DifiCommandRunner mojo = new DifiCommandRunner();
        set(mojo, "project", project);
        set(mojo, "commands", List.of("printf '%100000s\\n' '' >&2", "linuxOnly:touch linux.txt", "windowOnly:touch windows.txt"));

        mojo.execute();

        assertTrue(Files.exists(dir.resolve("linux.txt")));
        assertFalse(Files.exists(dir.resolve("windows.txt")));
    }

    @Test
    void registrationCallsDoRegisterClassOfMatchingClassesOnly() throws Exception {
        MavenProject project = new MavenProject();
        // A relative path resolved against the working directory points the scan at the compiled
        // fixture classes.
        project.getBuild().setOutputDirectory(new File("target/test-classes").getAbsolutePath());
        project.addCompileSourceRoot(dir.toString());
        Files.createDirectories(dir.resolve("gen"));
        HtsClassRegistrationMavenPlugin mojo = new HtsClassRegistrationMavenPlugin();
        set(mojo, "project", project);
        set(mojo, "packages", List.of("com.ellevel.maven_plugin.fixture"));
        set(mojo, "generateClass", "gen.Registrations");

        mojo.execute();

        String source = Files.readString(dir.resolve("gen/Registrations.java"));
        // The package and class name come from splitting "gen.Registrations", and the calls sit
        // inside a static register method.
        assertTrue(source.startsWith("package gen;\n\npublic class Registrations {\n    public static void register() {\n"));
        assertTrue(source.contains("        com.ellevel.maven_plugin.fixture.OrderRcv.doRegisterClass();\n"));
        assertTrue(source.contains("        com.ellevel.maven_plugin.fixture.StockAutoItem.doRegisterClass();\n"));
        assertFalse(source.contains("NoMethodRcv"));
        assertFalse(source.contains("OtherName"));
    }
}
