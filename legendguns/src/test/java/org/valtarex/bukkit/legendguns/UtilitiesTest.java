package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.server.v1_13_R2.NBTTagCompound;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.dplus.listener.CloseableListener;

class UtilitiesTest extends HostTestBase {

    @Test
    void findFilesNamesFilesByTheirFolders() throws IOException {
        File dir = root.resolve("files").toFile();
        for (String path : List.of("a.yml", "b.txt", "Sub/c.yml", "Sub/Deep/D.yml")) {
            new File(dir, path).getParentFile().mkdirs();
            new File(dir, path).createNewFile();
        }
        Map<?, ?> files = NbtUtil.findFiles(dir, null, ".yml");
        assertEquals(new File(dir, "Sub/Deep/D.yml"), files.get("sub.deep.D"));
        assertEquals(List.of("a", "sub.c", "sub.deep.D"), files.keySet().stream().sorted().toList());
        assertThrows(UnsupportedOperationException.class, () -> files.clear());
        assertThrows(IllegalArgumentException.class, () -> NbtUtil.findFiles(null, null, ".yml"));
    }

    @Test
    void extractSkipsExistingFilesAndEntriesOutsideTheFolder() throws IOException {
        File zip = root.resolve("pack.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : List.of("x.txt", "dir/", "dir/y.txt", "../evil.txt", "loose/z.txt")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : ("new " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File outDir = root.resolve("out").toFile();
        outDir.mkdirs();
        Files.writeString(new File(outDir, "x.txt").toPath(), "old");
        NbtUtil.extract(zip, outDir, false);
        assertEquals("old", Files.readString(new File(outDir, "x.txt").toPath()));
        assertEquals("new dir/y.txt", Files.readString(new File(outDir, "dir/y.txt").toPath()));
        // A folder with no entry of its own is made for its file.
        assertEquals("new loose/z.txt", Files.readString(new File(outDir, "loose/z.txt").toPath()));
        assertFalse(root.resolve("evil.txt").toFile().exists());

        File other = root.resolve("none/deeper").toFile();
        NbtUtil.extract(root.resolve("missing.zip").toFile(), other, false);
        assertTrue(other.isDirectory());
    }

    @Test
    void sanitizeAndLittleEndianLongs() {
        assertEquals("a?b?", NbtUtil.sanitize("a\u0001b\uFFFD"));
        String cut = NbtUtil.sanitize("x".repeat(300));
        assertEquals("x".repeat(252) + "...", cut);

        assertEquals(0x1234L, NbtUtil.readLong(new byte[]{0x34, 0x12}, 0, 2));
        byte[] buffer = new byte[11];
        NbtUtil.writeLong(buffer, -2L, 1, 10);
        assertEquals(-2L, NbtUtil.readLong(buffer, 1, 8));
        assertEquals((byte) 0xFF, buffer[10]);
        assertEquals(0xFEL, NbtUtil.readLong(buffer, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> NbtUtil.readLong(buffer, 0, 9));
    }

    @Test
    void nbtTagToStringListsKeysAndNestedCompounds() {
        ItemStack weapon = plugin.getWeaponManager().generateWeaponItem("pistol");
        assertTrue(new ItemStackNbt(weapon).toString().startsWith("-LegendGunsWeaponEntry: [B;"));

        NBTTagCompound inner = new NBTTagCompound();
        inner.setString("b", "c");
        NBTTagCompound tag = new NBTTagCompound();
        tag.set("a", inner);
        tag.setString("d", "e");
        ItemStack item = new ItemStack(Material.STONE);
        item.setNbt(tag);
        assertEquals("   -b: \"c\"" + System.lineSeparator() + "-d: \"e\"" + System.lineSeparator(), new ItemStackNbt(item).toString());
    }

    @Test
    void bitReaderReadsBothBitOrders() throws IOException {
        byte[] bytes = {(byte) 0xAC, 0x01};
        BitReader little = new BitReader(new ByteArrayInputStream(bytes), ByteOrder.LITTLE_ENDIAN);
        assertEquals(List.of(0xCL, 0xAL, 1L, -1L), List.of(little.readBits(4), little.readBits(4), little.readBits(8), little.readBits(1)));
        BitReader big = new BitReader(new ByteArrayInputStream(bytes), ByteOrder.BIG_ENDIAN);
        assertEquals(List.of(0xAL, 0xCL, 1L), List.of(big.readBits(4), big.readBits(4), big.readBits(8)));
        assertThrows(IllegalArgumentException.class, () -> big.readBits(64));

        // 63 bits after 3 cross the 64-bit buffer's limit.
        byte[] ones = new byte[10];
        Arrays.fill(ones, (byte) 0xFF);
        BitReader wide = new BitReader(new ByteArrayInputStream(ones), ByteOrder.LITTLE_ENDIAN);
        assertEquals(List.of(7L, Long.MAX_VALUE, 0x3FFFL), List.of(wide.readBits(3), wide.readBits(63), wide.readBits(14)));
    }

    @Test
    void streamHelpers() throws IOException {
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3})) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        byte[] buffer = new byte[5];
        assertEquals(3, StreamUtils.readFully(trickle, buffer));
        assertEquals(3, buffer[2]);

        boolean[] closed = {false};
        InputStream inner = new ByteArrayInputStream(new byte[]{9}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        new UncloseableInputStream(inner).close();
        assertFalse(closed[0]);
        assertEquals(9, inner.read());
    }

    @Test
    void closeableListenerStopsListeningOnClose() {
        int[] joins = {0};
        CloseableListener listener = new CloseableListener() {
            @EventHandler
            public void onJoin(PlayerJoinEvent event) {
                joins[0]++;
            }

            @Override
            public void close() {
                HandlerList.unregisterAll(this);
            }
        };
        server.getPluginManager().registerEvents(listener, plugin);
        server.join("one", false);
        listener.close();
        server.join("two", false);
        assertEquals(1, joins[0]);
    }

    @Test
    void weaponTypeReadsMaterialWithData() throws Exception {
        WeaponType type = WeaponType.parse("w", yaml("display: '&aX'\nbase: Normal\nmaterial: golden_hoe:3\nlore: ['&7l']\n"));
        assertEquals(List.of(Material.GOLDEN_HOE, (short) 3, "§aX", List.of("§7l")), List.of(type.material, type.data, type.display, type.lore));
        assertEquals(0, WeaponType.parse("w", yaml("display: X\nmaterial: stick\n")).data);
        assertThrows(NumberFormatException.class, () -> WeaponType.parse("w", yaml("display: X\nmaterial: 'STICK:'\n")));
    }

    static YamlConfiguration yaml(String text) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(text);
        return config;
    }
}
