/*
 * Runs each configured shell command in the project base directory during the package phase. An
 * optional "windowOnly:" or "linuxOnly:" prefix limits a command to Windows or to every other OS.
 * The command goes through cmd.exe or sh, its combined output is passed to a StreamGobbler thread
 * with the info log, and the exit code is logged. Failures are logged without failing the build.
 */
package com.ellevel.maven_plugin;

import java.io.IOException;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo(name = "difi-command-runner", defaultPhase = LifecyclePhase.PACKAGE)
public class DifiCommandRunner extends AbstractMojo {

    @Parameter(defaultValue = "${project}", required = true, readonly = true)
    private MavenProject project;

    @Parameter(property = "command")
    private List<String> commands;


    public void execute() throws MojoExecutionException {
        // Commands run in list order, and each waits for its process to exit before the next
        // starts.
        commands.forEach(this::runACommand);
    }

    public void runACommand(String command){
        final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");

        // The prefix is stripped before running, so "linuxOnly:make" runs "make" on any
        // non-Windows OS and is skipped on Windows.
        if (command.startsWith("windowOnly:")){
            if (!IS_WINDOWS){
                return;
            } else {
                command = command.substring("windowOnly:".length());
            }
        } else if (command.startsWith("linuxOnly:")) {
            if (IS_WINDOWS){
                return;
            } else {
                command = command.substring("linuxOnly:".length());
            }
        }

        ProcessBuilder builder = new ProcessBuilder();
        if (IS_WINDOWS) {
            builder.command("cmd.exe", "/c", command);
        } else {
            builder.command("sh", "-c", command);
        }
        builder.directory(this.project.getBasedir());
        // Merges stderr into stdout so the one gobbler stream carries both.
        builder.redirectErrorStream(true);

        Process process = null;
        getLog().warn("start running command: " + command);
        try {
            process = builder.start();
        } catch (IOException e) {
            getLog().error(e);
            return;
        }
        StreamGobbler streamGobbler =
                new StreamGobbler(process.getInputStream(), getLog()::info);
        // Output is drained on its own thread while waitFor blocks, since a child process can
        // stall once an unread pipe buffer fills.
        new Thread(streamGobbler).start();
        try {
            getLog().warn("running command with result: " + process.waitFor());
        } catch (InterruptedException e) {
            getLog().error(e);
        }

    }

}
