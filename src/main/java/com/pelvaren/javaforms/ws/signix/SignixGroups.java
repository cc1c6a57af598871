package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The radio groups of the signature fields of the submission being prepared, by group name.
 */
public class SignixGroups {

	/**
	 * Static and insertion-ordered, so group numbers follow the order groups were first seen and
	 * carry over between submissions until clear() is called.
	 */
	private static final Map<String, List<SignField>> groups = new LinkedHashMap<String, List<SignField>>();

	/** Forgets the groups of the last submission. */
	public static void clear() {
		groups.clear();
	}

	/** Puts a field into its radio group; returns the group's number, from 1 in the order the groups came. */
	public static int number(SignField field) {
		String name = field.getRadioGroupName();
		List<SignField> group = groups.get(name);
		if (group == null) {
			group = new ArrayList<SignField>();
			groups.put(name, group);
		}
		// A field numbered twice stays in its group once.
		if (!group.contains(field)) {
			group.add(field);
		}
		// Groups seen as "A" then "B": a field of "B" gets 2, and any later field of "A" still
		// gets 1.
		return new ArrayList<String>(groups.keySet()).indexOf(name) + 1;
	}
}
