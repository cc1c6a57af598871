package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.SignField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The radio groups of the signature fields of the submission being prepared, by group name.
 */
public class SignixGroups {

	private static final Map<String, List<SignField>> groups = new HashMap<String, List<SignField>>();

	/** Forgets the groups of the last submission. */
	public static void clear() {
		groups.clear();
	}
}
