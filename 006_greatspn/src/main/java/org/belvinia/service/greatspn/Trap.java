/*
 * Converts the input Petri net into a net file in the service's base directory, runs the bundled
 * deadlock binary with the -t option, and formats the trap file the binary writes as the text
 * output. The converter built in executeBinary is kept in a field because formateResult later uses
 * its place-name map, so formatting only works after that launch. The output handler's
 * single-argument fallback triggers formateResult, which also sets the set count from the file's
 * first line.
 */
package org.belvinia.service.greatspn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(name = "30.PN Structural Analysis:Invariants:4.Minimal Traps", help = "Computation of the minimal traps", version = "0.1", tool = "deadlock", authors = {
		"Jane Doe, 2013", "John Roe, 2013" }, keywords = {})
public final class Trap extends BinaryService {
	GreatSPNConverter convert;

	@Parameter(name = "Model parameter", help = "Model parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism = "http://formalisms.belvinia.org/pt-net.fml")
	private Model modelParameter;

	@Parameter(name = "Number of sets ", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int nbreSetsParameter = 0;

	@Parameter(name = "List of invariants", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT, multiline = true)
	private String resultParameter = "";

	@Launch
	public AnnotatedService.Task executeBinary() throws IOException {
		// If the names check fails, the message becomes the result and null is returned, so no
		// binary runs.
		convert = GreatSPNConverter.create(modelParameter);
		if (!convert.placeTransitionIsOk()) {
			resultParameter = "Please give correctly all the names of places and transitions";
			return null;
		}

		// Initializing bijection
		convert.initializeMapping();
		// The net is written as modele.net, the binary gets the base name modele, and the traps
		// are read back from modele.mtrap, so these names must stay in step.
		convert.apply(baseDirectory(), "modele.net");

		// On rend le binaire exécutable
		File runnable = new File(baseDirectory() + "/binaires/deadlock");
		runnable.setExecutable(true);

		// On exécute le binaire
		CommandLine command = new CommandLine("./binaires/deadlock");
		command.addArgument("modele");
		command.addArgument("-t");

		return task(command).workingDirectory(baseDirectory())
				.out(new ParameterOutputHandler(this) {
					@Override
					public void fallback(final String line) {
						// Each such line rereads the whole trap file and overwrites the result, so
						// the last call wins.
						resultParameter = formateResult();
					}

					@Override
					public void fallback(final String key, final String value) {
						// Do nothing.
					}
				});
	}

	@Example(name = "Example name", help = "Example description")
	public Trap example() {
		final Trap result = new Trap();
		result.modelParameter = loadModelResource("model.grml");
		return result;
	}

	// Throws UncheckedIOException when modele.mtrap is missing or unreadable.
	private String formateResult() {

		BufferedReader br = null;
		FileReader fr = null;
		StringBuffer stbuf = new StringBuffer();
		try {
			File file = new File(baseDirectory().getAbsolutePath()
					+ "/modele.mtrap");
			fr = new FileReader(file);
			br = new BufferedReader(fr);

			try {
				String line;
				// Nombre d'ensembles
				line = br.readLine();
				if (line != null) {
					// The first line must be a plain integer, or parseInt throws
					// NumberFormatException.
					nbreSetsParameter = Integer.parseInt(line.trim());
					line = br.readLine();
				}

				String element;
				int numLigne = 0;
				while (line != null) {
					// A line holding just 0 ends parsing, and any later lines are ignored.
					if (!line.trim().equals("0")) {
						stbuf.append("Set " + (++numLigne) + " : ");
						// Token 0 is skipped and each later token is mapped to a place name. For
						// example, "2 3 7" gives "Set 1 : " followed by the names for 3 and 7,
						// joined by " , ".
						String[] tabString = line.split(" ");
						for (int i = 0; i < tabString.length - 1; i++) {
							element = convert.mapPlaceName().get(
									tabString[i + 1]);
							if (i == 0)
								stbuf.append(element);
							else
								stbuf.append(" , " + element);
						}
						stbuf.append("\n");
						line = br.readLine();
					} else
						line = null;
				}
				// The finally block closes the reader again, including on the paths that throw.
				br.close();
				fr.close();
			} catch (IOException exception) {
				exception.printStackTrace();
				throw new UncheckedIOException(exception);
			}
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
			throw new UncheckedIOException(exception);
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stbuf.toString();
	}
}
