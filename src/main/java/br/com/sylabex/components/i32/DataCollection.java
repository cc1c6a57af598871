package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;

import java.util.LinkedHashMap;

// The datums of a form or a page, by data id.
public class DataCollection extends LinkedHashMap<Integer, CffDataProperties>
{
    /**
     * As a LinkedHashMap it iterates the datums in the order they were put in.
     */
    private static final long serialVersionUID = 1L;
}
