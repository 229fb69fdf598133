package org.belvinia.service.greatspn;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.belvinia.model.Arc;
import org.belvinia.model.Attribute;
import org.belvinia.model.Model;
import org.belvinia.model.Node;

/**
 * On transforme tous les IdAsString en int(car à l'export on dit que c'est un
 * id).
 */
public final class GreatSPNConverter {
	/**
	 * le model que l'on souhaite transformer
	 */
	private Model model;
	/***
	 * contient les correspondances entre le numéro d'ordre des places et leur
	 * nom dans le modèle BelviNia
	 */
	private BiMap<String, String> mapPlaceName = HashBiMap.create();
	// contient les correspondances entre les id des places de BelviNia et
	// leur numéro d'ordre
	private Map<String, String> mapPlaceId = new HashMap<String, String>();
	// contient les correspondances entre le numéro d'ordre des transitions et
	// leur nom dans le modèle BelviNia
	private BiMap<String, String> mapTransition = HashBiMap.create();

	// Construction du model
	private GreatSPNConverter(Model model) {
		this.model = model;
	}

	/**
	 * GreatSPNConverter est une Factory de Converter
	 **/
	public static GreatSPNConverter create(Model model) {
		return new GreatSPNConverter(model);
	}

	/**
	 * Construit les correspondances des places et des transitions.
	 */
	public void initializeMapping() {
		// Fills the three maps that apply() and the result formatters read; call it only after
		// placeTransitionIsOk() returns true, since a duplicate name makes the BiMap put throw
		// IllegalArgumentException.
		mapPlaceName = constructMappingName("place");
		// Keys are the model node id as a decimal string and values are 1-based order numbers, so
		// the place with id 7 that comes second among places maps "7" to "2".
		mapPlaceId = constructMappingId("place");
		// Transition order numbers count transitions only and start at 1, independent of the place
		// numbering.
		mapTransition = constructMappingName("transition");
	}

	/**
	 * Fonction transformant notre modèle en un modèle supporté par GreatSPN
	 * 
	 * @param directory
	 *            dossier dans lequel sera crée notre (Modèle transformé.net)
	 * @param filePath
	 *            le nom de notre transformé
	 * @return le contenu écrit dans le fichier
	 * @throws IOException
	 */
	public String apply(File directory, String filePath) throws IOException {
		FileWriter fileWriter = null;
		StringBuffer result = new StringBuffer();
		try {
			File fileOutput = new File(directory.getAbsolutePath() + "/"
					+ filePath);
			// creation du fichier dans "directory" sous le nom de "filePath" si
			// celui n'a pas encore été créé
			if (!fileOutput.exists()) {
				fileOutput.createNewFile();
			}
			fileWriter = new FileWriter(fileOutput);
			// The header line's place and transition counts must match the number of P and T lines
			// written below, so both are counted with the same node-type test the loops use.
			result.append("|0|\n|\n");
			result.append("f 0 " + nodeNumber("place") + " 0 "
					+ nodeNumber("transition") + " 0 0\n");

			// parcours de tous les noeuds -------------------------------------
			// place ----------------------------
			int numOrdrePlace = 0;
			for (Node node : model.getNode()) {
				if ("place".equals(node.getNodeType())) {
					// Place labels start at P0 while the mapping numbers start at 1, so P0
					// corresponds to order number "1".
					result.append("P" + numOrdrePlace++ + " ");
					// recherche du marquage s'il existe; sans marquage, la place a 0 jeton
					String marking = "0";
					for (Object content : node.getNodeContent()) {
						if (content instanceof Attribute) {
							Attribute attr1 = Attribute.class.cast(content);
							if ("marking".equals(attr1.getName())) {
								marking = valueAttribut(attr1);
								break;
							}
						}
					}
					result.append(marking + " 0.0 0.0 0.0 0.0 0\n");
				}
			}
			// fin place
			// ----------------------------------------------------------------
			// transition -------------------------
			int numOrdreTransition = 0;
			for (Node node : model.getNode()) {
				if ("transition".equals(node.getNodeType())) {
					result.append("T" + numOrdreTransition++
							+ " 1.000000 1 0 ");
					// avec parcourt de tout les arcs puis de toute les places
					// que l'on connecte
					int nb_place_in = 0;
					int nb_place_out = 0;
					for (Arc content : model.getArc()) {
						// An arc whose target is this transition counts as input; otherwise it is
						// tested as output. These counts must equal the number of lines each
						// following loop writes.
						if (content.getTarget().intValue() == node.getId()
								.intValue()) {
							nb_place_in++;
						} else if (content.getSource().intValue() == node
								.getId().intValue()) {
							nb_place_out++;
						}
					}
					// Quel est le nombre de place connecte en entree.
					result.append(nb_place_in + " 0 0.0 0.0 0.0 0.0 0.0 0.0 0\n");
					// le numero des place et le poids associe
					for (Arc content : model.getArc()) {
						if (content.getTarget().intValue() == node.getId()
								.intValue()) {
							// The first "valuation" attribute gives the weight; with no such
							// attribute no weight is written before the place number.
							for (Object content2 : content.getArcContent()) {
								if (content2 instanceof Attribute) {
									Attribute attr2 = Attribute.class
											.cast(content2);
									if ("valuation".equals(attr2.getName())) {
										result.append(valueAttribut(attr2)
												+ " ");
										break;
									}
								}
							}
							// recherche du ID de la place qui existe
							result.append(mapPlaceId.get(""
									+ content.getSource().intValue())
									+ " 0 0\n");
						}
					}
					// Quel est le nombre de place connecte en sortie.
					result.append(nb_place_out + "\n");
					// le numero des place et le poids associe
					for (Arc content : model.getArc()) {
						if (content.getSource().intValue() == node.getId()
								.intValue()) {
							for (Object content2 : content.getArcContent()) {
								if (content2 instanceof Attribute) {
									Attribute attr2 = Attribute.class
											.cast(content2);
									if ("valuation".equals(attr2.getName())) {
										result.append(valueAttribut(attr2)
												+ " ");
										break;
									}
								}
							}
							// recherche du ID de la place qui existe
							result.append(mapPlaceId.get(""
									+ content.getTarget().intValue())
									+ " 0 0\n");
						}
					}
					// Each transition record ends with a zero count line for the third arc group.
					result.append("0\n");
				}
			}
			// fin transition
			// ---------------------------------------------------------------
			fileWriter.write(result.toString());
			fileWriter.close();
		} finally {
			if (fileWriter != null) {
				fileWriter.close();
			}
		}
		return result.toString();
	}

	/**
	 * @param type
	 *            {place ou transition}
	 * @return le nombre de noeuds, ayant pour type "type", présent dans le
	 *         modèle de BelviNia
	 */
	private int nodeNumber(String type) {
		int number = 0;
		for (Node node : model.getNode()) {
			if (type.equals(node.getNodeType())) {
				number++;
			}
		}
		return number;
	}

	/**
	 * @param attribut
	 *            {une valeur}
	 * @return la valeur de cette attribut, le découpage suppose que nous
	 *         sommes dans le cas où il y a "text" au debut est à la fin.
	 */
	private String valueAttribut(Attribute attribut) {
		// il faut commencer par verifier qu'il y a une valeur
		if (attribut.getContent().size() == 0) {
			return "";
		}
		while (attribut.getContent().size() > 1) {
			// récupération de l'objet "text"
			attribut = (Attribute) attribut.getContent().get(0);
		}
		// récupération du nom souhaité
		return ((String) attribut.getContent().get(0)).trim();
	}

	/**
	 * @param typeNode
	 *            {place ou transition}
	 * @return une BiMap pour permettre la récupération dans les 2 sens
	 */
	private BiMap<String, String> constructMappingName(String typeNode) {
		BiMap<String, String> map = HashBiMap.create();
		int numOrdre = 0;
		for (Node node : model.getNode()) {
			if (typeNode.equals(node.getNodeType())) {
				// Incremented before the put, so numbering starts at "1", matching
				// constructMappingId and constructMappingMarking.
				numOrdre++;
				// recherche du nom s'il existe
				for (Object content : node.getNodeContent()) {
					if (content instanceof Attribute) {
						Attribute attr1 = Attribute.class.cast(content);
						if ("name".equals(attr1.getName())) {
							// HashBiMap rejects a second key with the same value, so two nodes of
							// one type sharing a name make this throw IllegalArgumentException.
							map.put(numOrdre + "", valueAttribut(attr1));
							break;
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * @param typeNode
	 *            {place ou transition}
	 * @return une map pour permettre la récupération dans un sens
	 */
	private Map<String, String> constructMappingId(String typeNode) {
		Map<String, String> map = new HashMap<String, String>();
		int numOrdre = 0;
		for (Node node : model.getNode()) {
			if (typeNode.equals(node.getNodeType())) {
				// Uses the same counting as constructMappingName, so an id's order number also
				// indexes the name map.
				numOrdre++;
				map.put(node.getId().intValue() + "", numOrdre + "");
			}
		}
		return map;
	}

	/**
	 * @return une map pour permettre la récupération dans un sens NombreToken
	 *         en fonction du numéro d'ordre de la place
	 */
	public Map<String, String> constructMappingMarking() {
		Map<String, String> map = new HashMap<String, String>();
		int numOrdre = 0;
		for (Node node : model.getNode()) {
			if ("place".equals(node.getNodeType())) {
				numOrdre++;
				// sans marquage, la place a 0 jeton
				map.put(numOrdre + "", "0");
				for (Object content : node.getNodeContent()) {
					if (content instanceof Attribute) {
						Attribute attr1 = Attribute.class.cast(content);
						// recherche du marquage s'il existe
						if ("marking".equals(attr1.getName())) {
							map.put(numOrdre + "", valueAttribut(attr1));
							break;
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Vérifie pour tous les noeuds que leurs noms ne sont pas vides, et qu'il
	 * n'y a pas deux places ou deux transitions de même nom, ce qui ferait
	 * échouer la construction des BiMap.
	 * 
	 * @return vrai si les noms des places et transitions sont corrects
	 */
	public boolean placeTransitionIsOk() {
		// verification si tous les champs sont remplis ----------------------
		for (Node node : model.getNode()) {
			for (Object content : node.getNodeContent()) {
				if (content instanceof Attribute) {
					Attribute attr1 = Attribute.class.cast(content);
					if ("name".equals(attr1.getName())) {
						// Any node, place or transition, with an empty name fails the check.
						if ("".equals(valueAttribut(attr1))) {
							return false;
						}
					}
				}
			}
		}
		// on vérifie si : map.put, ne va pas crasher !
		try {
			// The maps built here are discarded; they are only built so a duplicate name raises
			// the exception caught below.
			constructMappingName("place");
			constructMappingName("transition");
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return le Model BelviNia
	 */
	public Model model() {
		return model;
	}

	/**
	 * @return la structure de mapping entre le numéro d'ordre et le nom des
	 *         places de BelviNia
	 */
	public BiMap<String, String> mapPlaceName() {
		return mapPlaceName;
	}

	/**
	 * @return la structure de mapping entre les id des places de BelviNia et
	 *         leur numéro d'ordre
	 */
	public Map<String, String> mapPlaceId() {
		return mapPlaceId;
	}

	/**
	 * @return la structure de mapping entre les numéros des transitions de
	 *         GreatSPN et leurs noms dans BelviNia
	 */
	public BiMap<String, String> mapTransition() {
		return mapTransition;
	}
}
