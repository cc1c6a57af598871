package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

// One page of the server's transactions and the total number the server holds
public class ZfoTransactionList {
    private ArrayList<ClsZFOTransactionDetail> _transactions;
    private int _intTotalCount;

    public ZfoTransactionList(ArrayList<ClsZFOTransactionDetail> transactions, int totalCount) {
        _transactions = transactions;
        _intTotalCount = totalCount;
    }

    public ArrayList<ClsZFOTransactionDetail> getTransactions() {
        return _transactions;
    }

    public int getTotalCount() {
        return _intTotalCount;
    }
}
