// Replaces bcCore (the maker's library) for bcBow: a permission node.
package de.bibercraft.bccore.permission;

public interface BCPermission {

    /**
     * @return the node as checked with hasPermission, e.g. "bcbow.game.join"
     */
    String getFullPermissionString();
}
