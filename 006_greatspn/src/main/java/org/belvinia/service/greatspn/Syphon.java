/*
 * Computes the minimal syphons of a P/T net with the external deadlock binary. executeBinary
 * checks names, builds the converter's maps, writes modele.net into the base directory and runs
 * ./binaires/deadlock on it. The output handler then calls formateResult, which reads modele.mdead
 * and prints each set as a comma-separated list of place names. The converter kept in convert
 * links the two steps.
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

@Service(name = "30.PN Structural Analysis:Invariants:3.Minimal Syphon", help = "Computation of the minimal syphons", version = "0.1", tool = "deadlock", authors = {
		"Jean Dupont, 2013", "Marie Leroy, 2013" }, keywords = {})
public final class Syphon extends BinaryService {
	// Filled by executeBinary; formateResult reads place names from its mapPlaceName, keyed by
	// 1-based order number as text.
	GreatSPNConverter convert;

	@Parameter(name = "Model parameter", help = "Model parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism = "http://formalisms.belvinia.org/pt-net.fml")
	private Model modelParameter;

	@Parameter(name = "Number of sets ", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int nbreSetsParameter = 0;

	@Parameter(name = "List invariants", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT, multiline = true)
	private String resultParameter = "";

	@Launch
	public AnnotatedService.Task executeBinary() throws IOException {
		// convertir le modele
		convert = GreatSPNConverter.create(modelParameter);
		// Runs before initializeMapping because duplicate place or transition names would make the
		// BiMap put throw.
		if (!convert.placeTransitionIsOk()) {
			resultParameter = "Please give correctly all the names of places and transitions";
			return null;
		}
		convert.initializeMapping();
		// creer le fichier dans le repertoire courant
		convert.apply(baseDirectory(), "modele.net");
		// modifier les droits d'executions
		File runnable = new File(baseDirectory() + "/binaires/deadlock");
		// Needed because the binary is launched by the relative path below, resolved against the
		// working directory baseDirectory.
		runnable.setExecutable(true);
		// creation de la commande
		final CommandLine command = new CommandLine("./binaires/deadlock");
		final String file = "modele";
		command.addArgument(file);
		// execution de la commande
		return task(command).workingDirectory(baseDirectory()).out(
				new ParameterOutputHandler(this) {

					@Override
					public void fallback(String line) {
						// Re-reads the whole result file on each call and overwrites
						// resultParameter.
						resultParameter = formateResult();
					}

					@Override
					public void fallback(String key, String value) {
					}
				});
	}

	@Example(name = "Example name", help = "Example description")
	public Syphon example() {
		final Syphon result = new Syphon();
		result.modelParameter = loadModelResource("model.grml");
		return result;
	}

	private String formateResult() {
		BufferedReader br = null;
		StringBuffer stbuf = new StringBuffer();
		try {
			File file = new File(baseDirectory().getAbsolutePath()
					+ "/modele.mdead");
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			try {
				String line = br.readLine();
				if (line != null) {
					// The first line holds the number of sets; without it the count stays 0.
					nbreSetsParameter = Integer.parseInt(line.trim());
					line = br.readLine();
				}
				int numLigne = 0;
				while (line != null) {
					// A line trimming to 0 stops the reading.
					if (!line.trim().equals("0")) {
						stbuf.append("Set " + (++numLigne) + " : ");
						String[] tabString = line.split(" ");
						// The first token is skipped and every later one is a place order number;
						// "3 1 4 2" yields the names of places 1, 4 and 2 joined by " , ".
						for (int i = 0; i < tabString.length - 1; i++) {
							String element = convert.mapPlaceName().get(
									tabString[i + 1]);
							if (i == 0) {
								stbuf.append(element);
							} else {
								stbuf.append(" , " + element);
							}
						}
						stbuf.append("\n");
						line = br.readLine();
					} else {
						line = null;
					}
				}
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
				if (br != null) {
					br.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return stbuf.toString();
	}
}
