/*
 * Exports a P/T net into the GreatSPN net text format without running any binary. executeBinary
 * validates the names, builds the converter's maps, writes modele.net into the base directory and
 * returns null, so no external task starts. The written text goes to netText and the file itself
 * to netFile.
 */
package org.belvinia.service.greatspn;

import java.io.File;
import java.io.IOException;

import org.belvinia.alligator.service.AnnotatedService;
import org.belvinia.alligator.service.BinaryService;
import org.belvinia.alligator.service.annotation.Example;
import org.belvinia.alligator.service.annotation.Launch;
import org.belvinia.alligator.service.annotation.Parameter;
import org.belvinia.alligator.service.annotation.Service;
import org.belvinia.model.Model;

@Service(name = "40.PN Import/Export:5.Export into the P/T GreatSPN format", help = "Export of this Petri Net in the GreatSPN format for P/T nets", version = "1.0", tool = "grml2gspn", authors = {
		"Jean Dupont, 2013", "Marie Leroy, 2013" }, keywords = {})
public final class Translation extends BinaryService {

	@Parameter(name = "Model parameter", help = "Model parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.IN, formalism = "http://formalisms.belvinia.org/pt-net.fml")
	private Model modelParameter;

	@Parameter(name = "Format GreatSPN", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT, multiline = true)
	private String netText = "";

	@Parameter(name = "Save in file", help = "String parameter help message.", direction = org.belvinia.alligator.service.Parameter.Direction.OUT)
	private File netFile = null;

	@Launch
	public AnnotatedService.Task executeBinary() throws IOException {
		// convertir le modele
		final GreatSPNConverter convert = GreatSPNConverter
				.create(modelParameter);
		// On empty or duplicate names netText carries the message instead and no file is written.
		if (!convert.placeTransitionIsOk()) {
			netText = "Please give correctly all the names of places and transitions";
			return null;
		}
		convert.initializeMapping();
		// apply returns the same text it wrote, so netText matches the file contents.
		netText = convert.apply(baseDirectory(), "modele.net");
		createFile();
		return null;
	}

	@Example(name = "Example name", help = "Example description")
	public Translation example() {
		final Translation result = new Translation();
		result.modelParameter = loadModelResource("model.grml");
		return result;
	}

	private void createFile() {
		// Points at the file apply just wrote; the name must stay in step with the one passed to
		// apply.
		netFile = new File(baseDirectory(), "modele.net");
	}
}
