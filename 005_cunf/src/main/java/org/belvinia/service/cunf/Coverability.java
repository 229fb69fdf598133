/*
 * Runs Cunf in coverability mode on the input model and a user-given list of places. The launch
 * method builds the command line and runs it in the service's base directory. Each key/value pair
 * the tool reports is passed to the inherited parseResult, which fills the output fields.
 */
package org.belvinia.service.cunf;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.XML;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.KeyValueOutputHandler;

@Service( name = "20. PN Behavioral Verification: 10. Unfolding Based Coverability with Cunf",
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
public final class Coverability extends Common
{
    @Parameter( name = "Places",
                help = "A comma-separated list of place names.",
                direction = org.belvinia.alligator.service.Parameter.Direction.IN )
    protected String places;

    @Launch
    public AnnotatedService.Task executeBinary()
    {
        // The binary is named by a relative path, and the task below sets baseDirectory() as its
        // working directory.
        CommandLine command = new CommandLine( "./cunf" );
        // Arguments are positional: mode, the place list as a single argument (empty when unset,
        // since a null one would be skipped), then the absolute path of the model file.
        command
            .addArgument( "coverability" )
            .addArgument( places == null ? "" : places )
            .addArgument( XML.toShittyFile( model ).getAbsolutePath() );

        // The anonymous handler forwards each reported pair to this instance's parseResult, so the
        // outputs end up on the service that was launched.
        return task( command )
                .workingDirectory( baseDirectory() )
                .out( new KeyValueOutputHandler( this )
        {
            @Override
            public void call( String key, String value )
            {
                Coverability.this.parseResult( key, value );
            }
        }
                    );
    }

    @Example( name = "Dekker",
              help = "" )
    public Coverability example()
    {
        // Only the model is set; places stays null, so a launch of this example sends an empty
        // place argument.
        Coverability result = new Coverability();
        result.model = loadModelResource( "dekker07.grml" );
        return result;
    }
}
