// Stand-in for a Bukkit server (the host bcBow runs in): the console as a command sender.
package standin.server;

import org.bukkit.command.CommandSender;

/** Named "CONSOLE"; has every permission. */
class ConsoleSender implements CommandSender {

    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.deliver(getName(), message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
