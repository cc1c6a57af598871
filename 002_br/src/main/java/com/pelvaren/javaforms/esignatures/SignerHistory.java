package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.esignatures.status.SignParty;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SignerHistory {
  private HashMap<String, HashSet<String>> signerHistory = new HashMap<String, HashSet<String>>();

  public enum Status {
    NEW_ROLE, CHANGED, MATCH
  }

  public SignerHistory(List<TransactionSignature> submissions, String address) {
    for (TransactionSignature submission : submissions) {
      if (!submission.forAddress(address))
        continue;

      for (SignParty party : submission.signPartyList) {
        HashSet<String> signer = signerHistory.get(party.signRole);
        if (signer == null) {
          signer = new HashSet<String>();
          signerHistory.put(party.signRole, signer);
        }
        signer.add(party.email);
      }
    }
  }

  public boolean foundAddress() {
    return signerHistory.size() > 0;
  }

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
