/*
 * Before each test, every file under the classpath folder /data is copied into plugins/LegendGuns
 * inside a fresh temporary root. A CraftServer is then built over that root, and the plugin is
 * loaded from it. Subclasses drive that server through the helpers here: they join players, give
 * weapons by console command, spawn zombies at height 64 and advance ticks. They read results back
 * from world entities and from the lines the server records. write followed by start lets a test
 * change a data file and then boot a new server that reads it.
 */
package org.valtarex.bukkit.legendguns;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plugin enabled through plugin.yml, as the console does, and
 * the weapon, magazine and effect files of src/test/resources/data in its data folder.
 */
abstract class HostTestBase {
    /**
     * JUnit creates a new directory for each test, so files copied or written by one test never
     * reach another.
     */
    @TempDir
    Path root;
    CraftServer server;
    LegendGunsPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        Path source = Paths.get(HostTestBase.class.getResource("/data").toURI());
        // Files.walk lists a folder before its contents, so each directory is created before any
        // file is copied into it.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.collect(Collectors.toList())) {
                // The walk's first path is the source folder itself, which relativizes to an empty
                // name and so maps onto data(). Converting to a String lets the relative path
                // resolve against the temporary folder's file system.
                Path target = data().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        start();
    }

    Path data() {
        return root.resolve("plugins/LegendGuns");
    }

    /**
     * A new server over the same data folder.
     */
    void start() throws Exception {
        // Console output is written to a stream that discards it; tests read printed text through
        // server.getLines instead.
        server = new CraftServer(root.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        plugin = (LegendGunsPlugin) server.loadPlugin(null);
    }

    void write(String file, String text) throws IOException {
        // Parent folders are created first so a new subfolder path such as weapons/shotgun.yml can
        // be written; writeString replaces any existing file.
        Files.createDirectories(data().resolve(file).getParent());
        Files.writeString(data().resolve(file), text);
    }

    /**
     * A player at 0,64,0 facing +z, holding the weapon in slot 0.
     */
    Player holding(String weapon) {
        Player player = server.join("steve", false);
        // Giving the weapon through the plugin's console command builds the item the same way a
        // server operator would.
        command("wgive steve " + weapon);
        return player;
    }

    void command(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    Zombie zombie(double x, double z) {
        return (Zombie) server.getWorld().spawnEntity(new Location(server.getWorld(), x, 64, z), EntityType.ZOMBIE);
    }

    List<Entity> entities(EntityType type) {
        return server.getWorld().getEntities().stream().filter(e -> e.getType() == type).collect(Collectors.toList());
    }

    /**
     * The lines printed from now on.
     */
    List<String> linesAfter(Runnable action) {
        // Only the count of lines already recorded is kept. The returned subList is a view over
        // getLines, so callers should read it before more lines are printed.
        int from = server.getLines().size();
        action.run();
        return server.getLines().subList(from, server.getLines().size());
    }

    boolean printed(String part) {
        // Searches every line recorded since the server started, matching any substring.
        return server.getLines().stream().anyMatch(line -> line.contains(part));
    }
}
