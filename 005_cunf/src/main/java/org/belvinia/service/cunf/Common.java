/*
 * Collects the inputs and outputs shared by the Cunf services and turns the tool's reported
 * key/value pairs into those outputs. Subclasses build the command line and point their output
 * handler at parseResult, which is called once per pair. Each call appends the pair to result and,
 * depending on the key, may also set answerMessage, trace, events or conditions. All of these
 * fields are per-instance state, so one service object serves one run.
 */
package org.belvinia.service.cunf;

import java.math.BigInteger;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.model.Model;

public abstract class Common extends BinaryService
{
    private static final Logger logger = Logger.getLogger( Coverability.class.getName() );

    private final Pattern eventsPattern        = Pattern.compile( "(\\d+)\\s*events" );
    private final Pattern conditionsPattern    = Pattern.compile( "(\\d+)\\s*conditions" );
    private final Pattern historiesPattern     = Pattern.compile( "(\\d+)\\s*histories" );
    private final Pattern timePattern          = Pattern.compile( "(\\d+\\.\\d+)s\\s*unfolding time" );
    private final Pattern coPattern            = Pattern.compile( "(\\d+\\.\\d+)\\s*co\\(r\\)" );
    private final Pattern sccsPattern          = Pattern.compile( "(.*)\\s*sccs" );
    private final Pattern variablesPattern     = Pattern.compile( "(\\d+)\\s*vars" );
    private final Pattern clausesPattern       = Pattern.compile( "(\\d+)\\s*clauses" );
    private final Pattern reductionsPattern    = Pattern.compile( "reductions\\s*(.*)" );


    /**
     * Routes one reported pair: the full text always goes to result, and a few known keys also
     * fill their own output fields.
     */
    protected void parseResult( String key, String value )
    {
        // result starts as "", so appending never writes "null"; for example, key "Answer" and
        // value "yes" add the line "Answer: yes".
        result += key + ": " + value + "\n";

        if( "Answer".equals( key ) )
        {
            answerMessage = value;
        }
        else if( "Error text".equals( key ) )
        {
            // An "Answer" always overwrites answerMessage, but "Error text" only fills it while it
            // is still null, so an error arriving after an answer leaves the answer in place.
            if( answerMessage == null )
            {
                answerMessage = value;
            }
        }
        else if( "Trace".equals( key ) )
        {
            trace = value;
        }
        else if( "Statistics".equals( key ) )
        {
            // Statistics come as one comma-separated value; for example, "12 events, 30
            // conditions" sets events to 12 and conditions to 30, and any other token is dropped,
            // since the whole value is already in result.
            StringTokenizer tokenizer = new StringTokenizer( value, "," );
            while( tokenizer.hasMoreTokens() )
            {
                String token = tokenizer.nextToken().trim();
                try
                {
                    // matches() needs the whole trimmed token to fit the pattern, so a token like
                    // "12 events extra" is skipped; a fresh matcher is matched again because
                    // group() needs a successful match on that same matcher.
                    if( eventsPattern.matcher( token ).matches() )
                    {
                        Matcher m = eventsPattern.matcher( token );
                        m.matches();
                        events = new BigInteger( m.group( 1 ) );
                    }
                    else if( conditionsPattern.matcher( token ).matches() )
                    {
                        Matcher m = conditionsPattern.matcher( token );
                        m.matches();
                        conditions = new BigInteger( m.group( 1 ) );
                    }
                }
                catch( Exception e )
                {
                    // The exception is recorded in result and not rethrown, so the remaining
                    // tokens are still parsed.
                    result += e.toString() + ", " + e.getMessage() + "\n";
                }
            }//while
        }//else
    }

    @Parameter( name = "Model",
                help = "This P/T net must be 1-safe!.",
                direction = org.belvinia.alligator.service.Parameter.Direction.IN,
                formalism = "http://formalisms.belvinia.org/pt-net.fml" )
    protected Model model;

    @Parameter( name = "Ouput",
                help = ".",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT,
                multiline = true )
    protected String result = "";

    @Parameter( name = "Answer Message",
                help = ".",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT )
    protected String answerMessage;

    @Parameter( name = "# Events",
                help = ".",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT )
    protected BigInteger events;

    @Parameter( name = "# Conditions",
                help = ".",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT )
    protected BigInteger conditions;

    @Parameter( name = "Trace",
                help = ".",
                direction = org.belvinia.alligator.service.Parameter.Direction.OUT )
    protected String trace;

}
