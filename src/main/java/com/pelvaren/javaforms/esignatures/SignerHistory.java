/*
 * Builds a lookup, from earlier Signix or Authentisign submissions for one address, of which
 * emails have signed under each role. getStatus compares a proposed role and email against that
 * lookup. It answers whether the role is new, the email matches an earlier one, or the role had
 * different signers before.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.esignatures.status.SignParty;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SignerHistory {
  /**
   * Maps each signing role to the set of every email recorded for it.
   */
  private HashMap<String, HashSet<String>> signerHistory = new HashMap<String, HashSet<String>>();

  public enum Status {
    NEW_ROLE, CHANGED, MATCH
  }

  // The submissions are TransactionSignature packets (Authentisign) or SignixSubmissions (Signix).
  public SignerHistory(List<?> submissions, String address) {
    // Any item that is not a SignixSubmission is cast to TransactionSignature.
    for (Object item : submissions) {
      if (item instanceof SignixSubmission) {
        SignixSubmission submission = (SignixSubmission) item;
        // Submissions for other addresses are skipped, so only this address's history is recorded.
        if (!submission.forAddress(address))
          continue;

        for (Map.Entry<String, String> party : submission.getParties().entrySet()) {
          addSigner(party.getKey(), party.getValue());
        }
        continue;
      }

      TransactionSignature submission = (TransactionSignature) item;
      if (!submission.forAddress(address))
        continue;

      for (SignParty party : submission.signPartyList) {
        addSigner(party.signRole, party.email);
      }
    }
  }

  /**
   * Because a set is used, the same email recorded twice for a role is stored once.
   */
  private void addSigner(String role, String email) {
    HashSet<String> signer = signerHistory.get(role);
    if (signer == null) {
      signer = new HashSet<String>();
      signerHistory.put(role, signer);
    }
    signer.add(email);
  }

  public boolean foundAddress() {
    // True once at least one party from a matching submission has been recorded.
    return signerHistory.size() > 0;
  }

  /**
   * For example, if "seller" was recorded with a@x, then ("seller", a@x) gives MATCH, ("seller",
   * b@x) gives CHANGED and ("buyer", a@x) gives NEW_ROLE.
   */
  public Status getStatus(String role, String email) {
    HashSet<String> emails = signerHistory.get(role);
    if (emails == null)
      return Status.NEW_ROLE;
    if (emails.contains(email))
      return Status.MATCH;
    else
      return Status.CHANGED;
  }

}
