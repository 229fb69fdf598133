/*
 * Runs Cunf in deadlock mode on the input model and parses the tool's key/value output into the
 * shared output fields through parseResult. The command has the same three positional arguments as
 * coverability mode, with an empty second argument.
 */
package org.belvinia.service.cunf;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.KeyValueOutputHandler;

@Service( name = "20. PN Behavioral Verification: 10. Unfolding Based Deadlock detection with Cunf",
          help = "",
          version = "",
          tool = "Cunf",
          authors =
          {
              "author1 (2013-2013)",
              "author2 (2013-2013)"
          },
          keywords =
          {

          }
        )
public final class Deadlock extends Common
{
    @Launch
    public AnnotatedService.Task executeBinary()
    {
        CommandLine command = new CommandLine( "./cunf" );
        // The empty second argument fills the place-list position, so the model path stays third.
        command
            .addArgument( "deadlock" )
            .addArgument( "" )
            .addArgument( XML.toShittyFile( model ).getAbsolutePath() );

        // Each reported pair goes to this instance's parseResult.
        return task( command )
                .workingDirectory( baseDirectory() )
                .out( new KeyValueOutputHandler( this )
        {
            @Override
            public void call( String key, String value )
            {
                Deadlock.this.parseResult( key, value );
            }
        }
                    );
    }

    @Example( name = "Dekker",
              help = "" )
    public Deadlock example()
    {
        // A fresh instance with only the model set.
        Deadlock result = new Deadlock();
        result.model = loadModelResource( "dekker07.grml" );
        return result;
    }
}
