// Stand-in for a Bukkit server (the host bcBow runs in): the services manager.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

class StandInServicesManager implements ServicesManager {

    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Priority is ignored here, so getRegistration returns the earliest registration, unlike
        // Bukkit, which returns the highest-priority provider.
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> p : providers) {
            if (p.getService() == service) {
                return (RegisteredServiceProvider<T>) p;
            }
        }
        return null;
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.getPlugin() == plugin);
    }
}
