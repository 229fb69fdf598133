// Stand-in for the service platform's service base (host API). The host fills the IN parameters,
// calls the @Launch method and runs the Task it returns (see ServiceRunner).
package org.belvinia.alligator.service;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.service.output.LineOutputHandler;

public abstract class AnnotatedService {

    /** A command line for the host to run, with its working directory and stdout handler. */
    public static final class Task {

        final CommandLine command;
        File workingDirectory;
        LineOutputHandler handler;

        Task(CommandLine command) {
            this.command = command;
        }

        public Task workingDirectory(File directory) {
            this.workingDirectory = directory;
            return this;
        }

        public Task out(LineOutputHandler handler) {
            this.handler = handler;
            return this;
        }
    }
}
