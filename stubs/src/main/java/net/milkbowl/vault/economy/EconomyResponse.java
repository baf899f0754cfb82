// Stand-in for Vault's economy API (net.milkbowl.vault.economy), written for bcBow's stand-in server.
package net.milkbowl.vault.economy;

/** The outcome of a transaction. */
public class EconomyResponse {

    /** The amount moved (or asked for, when refused). */
    public final double amount;
    /** The balance after the transaction. */
    public final double balance;
    /** Why the transaction was refused; null on success. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return errorMessage == null;
    }
}
