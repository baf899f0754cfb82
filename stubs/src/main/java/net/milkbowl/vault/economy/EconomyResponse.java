// Stand-in for Vault's economy API (net.milkbowl.vault.economy), written for bcBow's stand-in server.
package net.milkbowl.vault.economy;

/** The outcome of a transaction. */
public class EconomyResponse {

    /** The amount moved (or asked for, when refused). */
    public final double amount;
    /** Why the transaction was refused; null on success. */
    public final String errorMessage;

    public EconomyResponse(double amount, String errorMessage) {
        this.amount = amount;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return errorMessage == null;
    }
}
