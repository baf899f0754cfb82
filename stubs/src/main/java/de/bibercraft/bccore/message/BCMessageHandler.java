// Replaces bcCore (the maker's library) for bcBow: texts from the language file, sent in colour.
package de.bibercraft.bccore.message;

import de.bibercraft.bccore.BCCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

/**
 * Holds a plug-in's texts, read once from its resource lang/&lt;language&gt;.yml (a flat map of
 * message id to text, over lang/en.yml), and sends them as prefix colour + prefix + state colour +
 * text. Placeholders {0}, {1}, ... take the arguments as they are; missing or null ones give "".
 */
public class BCMessageHandler {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    private final Map<String, String> texts = new HashMap<>();
    private final String prefix;
    private final ChatColor prefixColor;
    private final ChatColor infoColor;
    private final ChatColor successColor;
    private final ChatColor errorColor;
    private final ChatColor customColor;

    /**
     * @param customColor the text colour sendCustomMsg puts before its own colour or format
     */
    public BCMessageHandler(BCCore plugin, String language, String prefix, ChatColor prefixColor,
            ChatColor infoColor, ChatColor successColor, ChatColor errorColor, ChatColor customColor) {
        this.prefix = prefix;
        this.prefixColor = prefixColor;
        this.infoColor = infoColor;
        this.successColor = successColor;
        this.errorColor = errorColor;
        this.customColor = customColor;

        boolean found = load(plugin, DEFAULT_LANGUAGE);
        if (language != null && !language.equalsIgnoreCase(DEFAULT_LANGUAGE)) {
            if (load(plugin, language)) {
                found = true;
            } else {
                plugin.getLogger().warning("Language file lang/" + language + ".yml not found - using "
                        + DEFAULT_LANGUAGE + ".");
            }
        }
        if (!found) {
            plugin.getLogger().warning("No language file found - messages show their ids.");
        }
    }

    /**
     * Reads lang/&lt;language&gt;.yml over the texts read so far.
     *
     * @return false if the plug-in has no such resource
     */
    private boolean load(BCCore plugin, String language) {
        try (InputStream in = plugin.getResource("lang/" + language + ".yml")) {
            if (in == null) {
                return false;
            }
            // No implicit types: every plain scalar stays the text it is written as (yes, no, ~).
            Resolver resolver = new Resolver() {
                @Override
                protected void addImplicitResolvers() {
                }
            };
            Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(new DumperOptions()),
                    new DumperOptions(), new LoaderOptions(), resolver);
            Object root = yaml.load(in);
            if (root instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        texts.put(e.getKey().toString(), e.getValue().toString());
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            plugin.getLogger().warning("Could not read lang/" + language + ".yml: " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets the message's text with the arguments filled in, without prefix or colour.
     *
     * @return the text; the message id if no text is known
     */
    public String getTextValue(BCMessage msg, String... args) {
        String text = texts.get(msg.getId());
        if (text == null && msg instanceof CoreMessage core) {
            text = core.getDefaultText();
        }
        if (text == null) {
            return msg.getId();
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = "";
            try {
                int i = Integer.parseInt(m.group(1));
                if (args != null && i < args.length && args[i] != null) {
                    value = args[i];
                }
            } catch (NumberFormatException ignored) {
                // more digits than an int: no such argument
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public void sendInfoMsg(BCMessage msg, CommandSender cs, String... args) {
        send(cs, infoColor.toString(), getTextValue(msg, args));
    }

    public void sendSuccessMsg(BCMessage msg, CommandSender cs, String... args) {
        send(cs, successColor.toString(), getTextValue(msg, args));
    }

    public void sendErrorMsg(BCMessage msg, CommandSender cs, String... args) {
        send(cs, errorColor.toString(), getTextValue(msg, args));
    }

    public void sendInfoMsg(BCMessage msg, Collection<? extends CommandSender> receivers, String... args) {
        send(receivers, infoColor.toString(), getTextValue(msg, args));
    }

    public void sendSuccessMsg(BCMessage msg, Collection<? extends CommandSender> receivers, String... args) {
        send(receivers, successColor.toString(), getTextValue(msg, args));
    }

    public void sendErrorMsg(BCMessage msg, Collection<? extends CommandSender> receivers, String... args) {
        send(receivers, errorColor.toString(), getTextValue(msg, args));
    }

    /**
     * Sends the text in the custom colour followed by the given colour or format, e.g. BOLD.
     */
    public void sendCustomMsg(BCMessage msg, Collection<? extends CommandSender> receivers, ChatColor color,
            String... args) {
        send(receivers, customColor.toString() + color, getTextValue(msg, args));
    }

    private void send(Collection<? extends CommandSender> receivers, String stateColor, String text) {
        for (CommandSender cs : receivers) {
            send(cs, stateColor, text);
        }
    }

    private void send(CommandSender cs, String stateColor, String text) {
        if (cs != null) {
            cs.sendMessage(prefixColor + prefix + stateColor + text);
        }
    }
}
