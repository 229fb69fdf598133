/*
 * Computes place invariants of a P/T net with the external pinvar binary. executeBinary checks the
 * place and transition names, builds the converter's maps, writes modele.net into the base
 * directory and runs ./binaires/pinvar on it. The output handler then calls formateResult, which
 * reads modele.pin and turns each invariant line into a weighted sum of place names equal to a
 * constant. The converter kept in convert links the two steps, so formateResult relies on
 * executeBinary having filled its maps first.
 */
package org.belvinia.service.greatspn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.alligator.service.output.ParameterOutputHandler;
import org.belvinia.model.Model;

@Service(name = "30.PN Structural Analysis:Invariants:1.Place invariants", help = "Computation of place invariants (generative family of positive P-invariants)", version = "0.1", tool = "pinvar", authors = {
		"Jean Dupont, 2013", "Marie Leroy, 2013" }, keywords = {})
public final class Pinvar extends BinaryService {
	// Set by executeBinary and read later by formateResult for place names and markings; it stays
	// null until a launch has run.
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
		// Checked before initializeMapping: an empty name fails here, and two places or two
		// transitions with the same name would make the BiMap put throw IllegalArgumentException
		// while mapping.
		if (!convert.placeTransitionIsOk()) {
			resultParameter = "Please give correctly all the names of places and transitions";
			return null;
		}
		// Must run before apply, whose arc lines look up place order numbers in mapPlaceId.
		convert.initializeMapping();
		// creer le fichier dans le repertoire courant
		convert.apply(baseDirectory(), "modele.net");
		// modifier les droits d'executions
		File runnable = new File(baseDirectory() + "/binaires/pinvar");
		// The command below uses a relative path, which resolves to this file only because the
		// task's working directory is baseDirectory.
		runnable.setExecutable(true);
		// creation de la commande
		final CommandLine command = new CommandLine("./binaires/pinvar");
		final String file = "modele";
		command.addArgument(file);
		// execution de la commande
		return task(command).workingDirectory(baseDirectory()).out(
				new ParameterOutputHandler(this) {
					@Override
					public void fallback(String line) {
						try {
							// Each call re-reads the whole modele.pin and replaces
							// resultParameter; the IOException is wrapped because this override
							// cannot throw a checked exception.
							resultParameter = formateResult();
						} catch (IOException e) {
							e.printStackTrace();
							throw new UncheckedIOException(e);
						}
					}

					@Override
					public void fallback(String key, String value) {
					}
				});
	}

	@Example(name = "Example name", help = "Example description")
	public Pinvar example() {
		final Pinvar result = new Pinvar();
		result.modelParameter = loadModelResource("model.grml");
		return result;
	}

	/**
	 * Formate les invariants lus dans le fichier produit par pinvar.
	 * 
	 * @return les invariants, un par ligne, avec leur constante
	 * @throws IOException
	 */
	private String formateResult() throws IOException {
		BufferedReader br = null;
		StringBuffer stbuf = new StringBuffer();
		int constante = 0;
		try {
			File file = new File(baseDirectory().getAbsolutePath()
					+ "/modele.pin");
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			try {
				String line = br.readLine();
				if (line != null) {
					// The first line gives the invariant count; on an empty file the count stays 0
					// and the result is empty.
					nbreInvParameter = Integer.parseInt(line.trim());
					line = br.readLine();
				}
				int numLigne = 0;
				Map<String, String> mapMarking = convert
						.constructMappingMarking();
				while (line != null) {
					// A line reading 0 ends the list even if more lines follow.
					if (!line.trim().equals("0")) {
						constante = 0;
						stbuf.append("Invariant " + (++numLigne) + " : ");
						String[] tabString = line.split(" ");
						// The first token is skipped, then tokens are read in pairs of coefficient
						// and place order number: "2 1 3 2 5" gives place 3 with coefficient 1,
						// printed as its bare name, and place 5 with coefficient 2, printed as 2*
						// and its name.
						for (int i = 0; i < tabString.length - 1; i = i + 2) {
							String element;
							if (Integer.parseInt(tabString[i + 1]) <= 1) {
								element = convert.mapPlaceName().get(
										tabString[i + 2]);
							} else {
								element = tabString[i + 1] + "*"
										+ convert.mapPlaceName().get(
												tabString[i + 2]);
							}
							if (i == 0) {
								stbuf.append(element);
							} else {
								stbuf.append(" + " + element);
							}
							// Sums coefficient times initial marking; the pairs "2 1" and "1 4"
							// with markings 3 and 0 give 6. A place without a marking counts 0.
							constante += Integer.parseInt(tabString[i + 1])
									* Integer.parseInt(mapMarking
											.get(tabString[i + 2]));
						}
						stbuf.append(" = " + constante + "\n");
						line = br.readLine();
					} else {
						line = null;
					}
				}
				br.close();
				fr.close();

			} catch (IOException exception) {
				exception.printStackTrace();
				throw exception;
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return stbuf.toString();
	}
}
