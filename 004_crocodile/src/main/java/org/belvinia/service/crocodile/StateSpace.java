/*
 * Wraps an external crocodile executable as a service. run() marks the binary in the base
 * directory executable, writes the input model to a file with XML.toShittyFile, and launches the
 * binary with that file's absolute path as its only argument. Each line the process prints is
 * appended to result. The example methods return fresh instances preloaded with a bundled model
 * resource.
 */
package org.belvinia.service.crocodile;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.Parameter.Direction;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.LineOutputHandler;
import org.belvinia.model.Model;

@Service(name = "20. PN Behavioral Verification: 50. Model Checking with Crocodile", help = "A symbolic-symbolic state space generator for Symmetric Nets with Bags.", version = "2.0")
public final class StateSpace extends BinaryService {

    @Parameter(name = "input model", direction = Direction.IN, help = "An input model", formalism = { "http://formalisms.belvinia.org/s-net.fml",
            "http://formalisms.belvinia.org/snb.fml" })
    public Model model;

    @Parameter(name = "result", direction = Direction.OUT, help = "the output of the tool", multiline = true)
    public String result = "";

    @Launch
    public AnnotatedService.Task run()
    {
        File toolFile = new File(baseDirectory() + "/crocodile");
        // The boolean returned by setExecutable is ignored, so a failure here shows up only when
        // the process cannot be started.
        toolFile.setExecutable(true);
                
        // The relative path "./crocodile" resolves only because the task's working directory is
        // set to baseDirectory() below, the same directory as toolFile.
        CommandLine commandLine = new CommandLine("./crocodile");
        commandLine.addArgument(XML.toShittyFile(model).getAbsolutePath());       
                
        return task(commandLine)
                .workingDirectory(baseDirectory())
                .out(new LineOutputHandler(this)
                {
                    public void call(String line)
                    {
                        // Every line gets a trailing "\n", so two output lines "a" and "b" give
                        // "a\nb\n".
                        result = result + line + "\n";
                    }
                });
    }

    public StateSpace exampleSaleStoreSN() throws IOException
    {
        // A new instance receives the model, while this instance is used only to load the
        // resource.
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("SaleStore-sn-opt-09-07.grml");
        return res;
    }

    public StateSpace exampleSaleStoreSNB() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("SaleStore-snb-05-13.grml");
        return res;
    }

    public StateSpace exampleSharedMemory() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("SharedMemory-5.grml");
        return res;
    }

    public StateSpace exampleDistributeurSN() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("distributeur-04.grml");
        return res;
    }

    public StateSpace exampleDistributeurSNB() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("distributeur-snb02.grml");
        return res;
    }

    public StateSpace exampleResources() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("ressources-snb08.grml");
        return res;
    }

    public StateSpace exampleVoters() throws IOException
    {
        StateSpace res = new StateSpace();
        res.model = this.loadModelResource("vote_SN.grml");
        return res;
    }
}
