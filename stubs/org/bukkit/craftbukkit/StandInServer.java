// Stand-in for the Paper server: loads the plugin that plugin.yml names, as Paper does, and runs a
// console on which an admin joins players, chats, holds items and runs commands.
package org.bukkit.craftbukkit;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** The server, its plugin manager and its scheduler in one. */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private static final long TICK_MS = 50L;
    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final ThreadFactory DAEMON = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };

    private final PrintStream out;
    private final Sender console = new Sender("console", Set.of("*"));
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** The chat event's handlers in priority order, found when their listener is registered. */
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final BlockingQueue<Runnable> serverThreadTasks = new LinkedBlockingQueue<>();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ExecutorService chatThreads = Executors.newCachedThreadPool(DAEMON);
    private final JavaPlugin plugin;
    private final String pluginName;
    private final Thread serverThread = Thread.currentThread();
    private volatile boolean enabled;

    /** Loads the plugin from plugin.yml on the classpath, with its data folder in root/plugins/, and enables it. */
    public StandInServer(File root, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        YamlConfiguration yml;
        try (Reader reader = new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            yml = YamlConfiguration.loadConfiguration(reader);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(
                yml.getString("name"), yml.getString("version"), yml.getString("main"));
        ConfigurationSection declared = yml.getConfigurationSection("commands");
        if (declared != null) {
            declared.getKeys(false).forEach(name -> commands.put(name, new PluginCommand()));
        }
        pluginName = description.getName();
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + pluginName), logger(pluginName));
        enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable ex) {
            log("Error occurred while enabling " + pluginName + ": " + ex);
            disablePlugin(plugin);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("server"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.handle(line)) return;
        }
        server.stop();
    }

    // ── Console ──────────────────────────────────────────────────────────────

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        runServerThreadTasks();
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> players.put(words[1],
                        new OnlinePlayer(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length))));
                case "chat" -> chat(player(words[1]), rest(line, 2), true);
                case "force" -> chat(player(words[1]), rest(line, 2), false);
                case "cmd" -> dispatch(player(words[1]), rest(line, 2));
                case "tab" -> {
                    String[] parts = rest(line, 2).substring(1).split(" ", -1);
                    String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
                    out.println("Tab completions for " + words[1] + ": "
                            + commands.get(parts[0]).tabComplete(player(words[1]), parts[0], args));
                }
                case "hold" -> {
                    String[] parts = line.trim().split(" +", 5);
                    ItemStack item = new ItemStack(Material.valueOf(parts[2].toUpperCase(Locale.ROOT)),
                            parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
                    if (parts.length > 4) item.setData(DataComponentTypes.CUSTOM_NAME, MINI.deserialize(parts[4]));
                    player(words[1]).hand = item;
                }
                case "lore" -> {
                    ItemStack hand = player(words[1]).hand;
                    List<Component> lines = new ArrayList<>();
                    if (hand.hasData(DataComponentTypes.LORE)) lines.addAll(hand.getData(DataComponentTypes.LORE).lines());
                    lines.add(MINI.deserialize(rest(line, 2)));
                    List<Component> lore = List.copyOf(lines);
                    hand.setData(DataComponentTypes.LORE, () -> lore);
                }
                default -> {
                    if (!line.trim().startsWith("/")) throw new IllegalArgumentException("unknown console line");
                    dispatch(console, line.trim());
                }
            }
        } catch (Exception ex) {
            out.println("Cannot run '" + line + "': " + ex);
        }
        return true;
    }

    public void stop() {
        disablePlugin(plugin);
        timers.shutdownNow();
        chatThreads.shutdownNow();
    }

    private static String rest(String line, int skippedWords) {
        return line.trim().split(" +", skippedWords + 1)[skippedWords];
    }

    private OnlinePlayer player(String name) {
        OnlinePlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.substring(1).split(" +");
        // Commands are found only by their lower-cased plugin.yml name; Paper also accepts aliases
        // and the plugin-name prefix.
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command."));
        } else if (!enabled) {
            sender.sendMessage(Component.text("Cannot execute command '" + words[0] + "': " + pluginName + " is disabled."));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // ── Chat ─────────────────────────────────────────────────────────────────

    /**
     * Fires the event off the server thread, or on it as when a plugin makes the player chat, then
     * hands each viewer what the renderer gives it.
     */
    private void chat(OnlinePlayer player, String text, boolean async) throws Exception {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Runnable deliver = () -> {
            callEvent(event);
            if (event.isCancelled()) return;
            List<Sender> viewers = new ArrayList<>(players.values());
            viewers.add(console);
            Component displayName = Component.text(player.getName());
            for (Sender viewer : viewers) {
                viewer.sendMessage(event.renderer().render(player, displayName, event.message(), viewer));
            }
        };
        if (!async) {
            deliver.run();
            return;
        }
        Future<?> delivery = chatThreads.submit(deliver);
        // The server thread keeps running its tasks while it waits, as its ticks go on.
        while (!delivery.isDone()) {
            Runnable task = serverThreadTasks.poll(TICK_MS, TimeUnit.MILLISECONDS);
            if (task != null) task.run();
        }
        delivery.get();
    }

    private void callEvent(AsyncChatEvent event) {
        if (!enabled) return;
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (event.isCancelled() && handler.getValue().getAnnotation(EventHandler.class).ignoreCancelled()) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException ex) {
                log("Could not pass event AsyncChatEvent to " + pluginName + ": " + ex.getCause());
            }
        }
    }

    private void runServerThreadTasks() {
        for (Runnable task = serverThreadTasks.poll(); task != null; task = serverThreadTasks.poll()) {
            task.run();
        }
    }

    private void log(String message) {
        out.println("[Server] SEVERE: " + message);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // ── Server, PluginManager and BukkitScheduler ────────────────────────────

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            // Only handlers with one parameter that accepts AsyncChatEvent are kept; Paper
            // registers handlers for every event type a listener declares.
            if (method.isAnnotationPresent(EventHandler.class)
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(AsyncChatEvent.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
    }

    @Override
    public void disablePlugin(Plugin owner) {
        if (!enabled) return;
        enabled = false;
        // This only clears the flag and calls onDisable. Unlike Paper, the plugin's listeners stay
        // registered and its tasks are not cancelled, so callEvent and dispatch check the flag
        // instead.
        owner.onDisable();
    }

    /** PlaceholderAPI counts as installed and enabled. */
    @Override
    public boolean isPluginEnabled(String name) {
        return "PlaceholderAPI".equals(name) || (enabled && pluginName.equals(name));
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        FutureTask<Void> future = new FutureTask<>(task, null);
        // Queued tasks run only when the next console line is handled or while an asynchronous
        // chat waits for delivery, not every tick as on Paper.
        serverThreadTasks.add(future);
        return new Task(future);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin owner, Runnable task, long delay, long period) {
        // All timers share one thread at a fixed rate, and a task that throws silently stops
        // repeating, whereas Paper logs the exception.
        return new Task(timers.scheduleAtFixedRate(task, delay * TICK_MS, period * TICK_MS, TimeUnit.MILLISECONDS));
    }

    private record Task(Future<?> future) implements BukkitTask {

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public void cancel() {
            future.cancel(false);
        }
    }

    // ── Senders ──────────────────────────────────────────────────────────────

    /** The console or a player: what it is sent prints as [NAME] and the message in MiniMessage. */
    private class Sender implements CommandSender {

        private final String name;
        private final Set<String> permissions;

        Sender(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public boolean hasPermission(String node) {
            // A '*' entry grants every node here, which Bukkit's own permission checks do not do.
            return permissions.contains("*") || permissions.contains(node);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(Component message) {
            out.println("[" + name + "] " + MINI.serialize(message));
        }
    }

    private final class OnlinePlayer extends Sender implements Player {

        private volatile ItemStack hand = new ItemStack(Material.AIR, 0);

        OnlinePlayer(String name, Set<String> permissions) {
            super(name, permissions);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public PlayerInventory getInventory() {
            return () -> hand;
        }
    }
}
