// Stand-in for the SQLibrary plug-in, written for bcBow's stand-in server: bcBow only checks that a
// plug-in of this name is loaded, so it does nothing.
package standin.sqlibrary;

import org.bukkit.plugin.java.JavaPlugin;

public class SQLibrary extends JavaPlugin {
}
