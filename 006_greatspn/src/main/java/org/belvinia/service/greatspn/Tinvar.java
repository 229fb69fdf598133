/*
 * Computes transition invariants of a P/T net with the external tinvar binary. executeBinary
 * checks names, builds the converter's maps, writes modele.net into the base directory and runs
 * ./binaires/tinvar. The output handler then calls formateResult, which reads modele.tin and
 * prints each invariant as a weighted sum of transition names. Unlike the place invariants, no
 * constant is appended to each line.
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

@Service(name = "30.PN Structural Analysis:Invariants:2.Transition invariants", help = "Computation of transition invariants (generative family of positive T-invariants)", version = "0.1", tool = "tinvar", authors = {
		"Jean Dupont, 2013", "Marie Leroy, 2013" }, keywords = {})
public final class Tinvar extends BinaryService {
	// Set by executeBinary; formateResult resolves transition order numbers through its
	// mapTransition, whose keys start at 1.
	GreatSPNConverter convert;

	@Parameter(name = "Model parameter", help = "Model parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism = "http://formalisms.belvinia.org/pt-net.fml")
	private Model modelParameter;

	@Parameter(name = "Number of invariants", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private int nbreInvParameter = 0;

	@Parameter(name = "List invariants", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT, multiline = true)
	private String resultParameter = "";

	@Launch
	public AnnotatedService.Task executeBinary() throws IOException {
		// convertir le modele
		convert = GreatSPNConverter.create(modelParameter);
		// Validation comes first so that initializeMapping never meets duplicate names, which the
		// BiMap would reject with an exception.
		if (!convert.placeTransitionIsOk()) {
			resultParameter = "Please give correctly all the names of places and transitions";
			return null;
		}
		// Fills mapTransition, which the output formatting depends on; apply then writes the net
		// file.
		convert.initializeMapping();
		// creer le fichier dans le repertoire courant
		convert.apply(baseDirectory(), "modele.net");
		// modifier les droits d'executions
		File runnable = new File(baseDirectory() + "/binaires/tinvar");
		// The relative command path below only reaches this file because the task runs in
		// baseDirectory.
		runnable.setExecutable(true);
		// creation de la commande
		final CommandLine command = new CommandLine("./binaires/tinvar");
		final String file = "modele";
		command.addArgument(file);
		// execution de la commande
		return task(command).workingDirectory(baseDirectory()).out(
				new ParameterOutputHandler(this) {
					@Override
					public void fallback(String line) {
						// Each call parses the complete modele.tin again and replaces the previous
						// text.
						resultParameter = formateResult();
					}

					@Override
					public void fallback(String key, String value) {
					}
				});
	}

	@Example(name = "Example name", help = "Example description")
	public Tinvar example() {
		final Tinvar result = new Tinvar();
		result.modelParameter = loadModelResource("model.grml");
		return result;
	}

	private String formateResult() {
		BufferedReader br = null;
		StringBuffer stbuf = new StringBuffer();
		try {
			File file = new File(baseDirectory().getAbsolutePath()
					+ "/modele.tin");
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			try {
				String line = br.readLine();
				if (line != null) {
					// The first line is the invariant count; an empty file leaves it at 0.
					nbreInvParameter = Integer.parseInt(line.trim());
					line = br.readLine();
				}
				int numLigne = 0;
				while (line != null) {
					// A line equal to 0 after trimming ends the loop.
					if (!line.trim().equals("0")) {
						stbuf.append("Invariant " + (++numLigne) + " : ");
						String[] tabString = line.split(" ");
						// After the skipped first token, tokens come in pairs of coefficient and
						// transition number: "2 1 4 3 2" gives the bare name of transition 4, then
						// 3* and the name of transition 2, joined by " + ".
						for (int i = 0; i < tabString.length - 1; i = i + 2) {
							String element;
							if (Integer.parseInt(tabString[i + 1]) <= 1) {
								element = convert.mapTransition().get(
										tabString[i + 2]);
							} else {
								element = tabString[i + 1] + "*"
										+ convert.mapTransition().get(
												tabString[i + 2]);
							}
							if (i == 0) {
								stbuf.append(element);
							} else {
								stbuf.append(" + " + element);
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
