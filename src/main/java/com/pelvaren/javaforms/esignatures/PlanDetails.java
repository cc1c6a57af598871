package com.pelvaren.javaforms.esignatures;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

/** The DocuSign plan of an account, as the zipForm service's DocusignPlanDetails call returns it. */
public class PlanDetails {
  // child element name of the plan object -> its text
  private final Map<String, String> values = new LinkedHashMap<String, String>();
  private final Calendar serverTime;

  // no plan details: the call failed or returned nothing
  public PlanDetails() {
    // serverTime stays null for empty details.
    this.serverTime = null;
  }

  /**
   * Only element children are kept, in document order. For a repeated name, the last text wins.
   */
  public PlanDetails(Node planObject, Calendar serverTime) {
    this.serverTime = serverTime;
    for (Node child = planObject.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        values.put(child.getNodeName(), child.getTextContent());
      }
    }
  }
}
