package com.pelvaren.javaforms.esignatures.preview;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab panels of the preview, which are shown or hidden by role.
 */
public class RoleFilter {
    private List<TabPanel> listeners = new ArrayList<TabPanel>();

    /**
     * Panels are kept in the order added; duplicates are not checked.
     */
    public void addListener(TabPanel panel) {
        listeners.add(panel);
    }
}
