/*
 * Generates a Java class whose static register() method calls doRegisterClass() on every matching
 * project class. The project's compile classpath is loaded into a URLClassLoader, and the
 * configured packages are turned into classpath URLs. Reflections scans only class files named
 * ...Rcv or ...AutoItem, and a class is kept only if it has a public no-argument doRegisterClass
 * method. The source is written to the first compile source root at the path derived from
 * generateClass, and any failure is rethrown as a MojoExecutionException.
 */
package com.ellevel.maven_plugin;

import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * Requesting compile dependency resolution lets getCompileClasspathElements return the resolved
 * dependency jars as well as the compiled output.
 */
@Mojo(name = "hts-class-registrations", defaultPhase = LifecyclePhase.COMPILE, requiresDependencyResolution = ResolutionScope.COMPILE)
public class HtsClassRegistrationMavenPlugin extends AbstractMojo {

    @Parameter(defaultValue = "${project}", required = true, readonly = true)
    private MavenProject project;

    @Parameter(property = "packages")
    private List<String> packages;

    @Parameter(property = "generateClass")
    private String generateClass;

    public void execute() throws MojoExecutionException{

        List<String> classpathElements = null;
        try {
            classpathElements = this.project.getCompileClasspathElements();
            getLog().warn("classpaths size: " + classpathElements.size());

            List<URL> projectClasspathList = new ArrayList<>();
            for (String element : classpathElements) {
                getLog().info("classpath element: " + element);
                try {
                    projectClasspathList.add(new File(element).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new MojoExecutionException(element + " is an invalid classpath element", e);
                }
            }

            URLClassLoader loader = new URLClassLoader(projectClasspathList.toArray(new URL[0]));
            // The packages list must have at least one entry, or get(0) throws, and the build
            // fails through the catch below.
            System.out.println(loader.getResource(packages.get(0)));

            packages.forEach(n -> getLog().info("package: " + n));

            List<URL> packageUrls = packages.stream()
                    .map(n -> ClasspathHelper.forPackage(n, loader))
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            packageUrls.forEach(n -> getLog().info("package url: " + n));

            // Passing false to SubTypesScanner keeps direct subtypes of Object. Without it,
            // getSubTypesOf(Object.class) would miss most plain classes, and the filter would
            // match, for example, com/x/FooRcv.class but not com/x/Foo.class.
            Reflections reflections = new Reflections(new ConfigurationBuilder()
                    .addClassLoader(loader)
                    .addUrls(packageUrls)
                    .setScanners(new SubTypesScanner(false))
                    .filterInputsBy(new FilterBuilder()
                            .include("^.*(Rcv|AutoItem)\\.class$"))
            );

            // For "com.a.Registry" this gives package "com.a" and class "Registry". A name without
            // a dot makes lastIndexOf return -1, and substring then throws.
            String generatedPackage = generateClass.substring(0, generateClass.lastIndexOf("."));
            String className = generateClass.substring(generateClass.lastIndexOf(".") + 1);

            StringBuilder sb = new StringBuilder();
            sb.append(String.format("package %s;\n\n", generatedPackage));
            sb.append(String.format("public class %s {\n", className));
            sb.append("    public static void register() {\n");
            reflections.getSubTypesOf(Object.class).forEach(clazz -> {
                System.out.println(clazz.getName());
                try {
                    // getMethod finds only public methods, including inherited ones. Classes
                    // without such a method are skipped.
                    clazz.getMethod("doRegisterClass");
                } catch (NoSuchMethodException e) {
                    return;
                }
                sb.append(String.format("        %s.doRegisterClass();\n", clazz.getName()));
            });
            sb.append("    }\n");
            sb.append("}\n");

            // For source root "src/main/java" and "com.a.Registry" the target is
            // "src/main/java/com/a/Registry.java". FileWriter overwrites an existing file and
            // fails if the package directory is absent.
            FileWriter writer = new FileWriter(this.project.getCompileSourceRoots().get(0) + "/" + generateClass.replace('.', '/') + ".java");
            writer.write(sb.toString());
            writer.close();
        } catch (Exception e) {
            // Only the message is kept, so the original exception is not attached as the cause.
            throw new MojoExecutionException(e.getMessage());
        }
    }
}
