/*
 * Covers plugin start-up and the lguns, wgive, mgive and effect-test-mode commands, with their
 * permission checks, argument errors and tab completion. Each test sends commands from the console
 * or from a joined player. It then compares captured output lines, inventory contents and manager
 * state. Files are written into the data folder before a reload or a restart, which shows which
 * folders each reload type reads.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

class CommandsTest extends HostTestBase {

    @Test
    void startWritesDefaultsAndReadsEveryFolder() {
        assertTrue(Files.exists(data().resolve("config.yml")));
        assertTrue(Files.exists(data().resolve("lang.yml")));
        // A search with an empty prefix returns every loaded weapon name, six here.
        assertEquals(Set.of("pistol", "burst", "bazooka", "sniper", "rifle", "grenade"), Set.copyOf(plugin.getWeaponManager().search("")));
        assertEquals(5, plugin.getMagazineManager().get("mag9").ammo);
        assertTrue(plugin.getEffectManager().hasEffect("hit"));
        // The bad effect file is skipped, the others still load.
        assertFalse(plugin.getEffectManager().hasEffect("bad"));
        // ITEM_WEAPON puts "§r§f" in front of the display name it is given.
        assertEquals("§r§f§ePistol", Message.ITEM_WEAPON.build("§ePistol"));
    }

    @Test
    void adminNoticeOnJoinUnlessTurnedOff() throws Exception {
        server.join("admin", true);
        // Only the player who joins with the admin flag gets the version notice.
        assertTrue(printed("[to admin] §6§l> §7You're using §eLegendGuns §7version §a1.0§7! "));
        server.join("guest", false);
        assertFalse(printed("[to guest]"));

        // After config.yml is written, start is called again so that admin-join-notice: false is
        // read, and the next admin join prints nothing.
        write("config.yml", "admin-join-notice: false\n");
        start();
        server.join("admin2", true);
        assertFalse(printed("[to admin2]"));
    }

    @Test
    void lgunsHelpReloadAndPermission() throws Exception {
        Player player = server.join("steve", false);
        // Without the admin permission, reload is denied and tab completion after "lguns " offers
        // nothing.
        List<String> denied = linesAfter(() -> server.dispatchCommand(player, "lguns reload all"));
        assertEquals(List.of("[to steve] §cNo permission! "), denied);
        assertEquals(List.of(), server.tabComplete(player, "lguns "));

        // The weapon file sits in a subfolder and is named extra.new. Reloading only magazines
        // does not load it, so wgive gives nothing until "lguns reload w" has run.
        write("weapons/extra/new.yml", "display: New\nbase: Normal\nmaterial: STICK\nsettings: {bullet: {projectile: ARROW}}\n");
        command("lguns reload mags");
        command("wgive steve extra.new");
        assertNull(player.getInventory().getItem(0));
        command("lguns reload w");
        command("wgive steve extra.new");
        assertTrue(Weapon.isItemWeapon(player.getInventory().getItem(0)));

        assertTrue(linesAfter(() -> command("lguns")).contains("[to console] §b/lguns reload <all/weapons/mags/effects> §7- §aReload configurations. "));
        // A partial subcommand such as "relo" gets a reply that mentions reloading, not the
        // unknown-subcommand error.
        assertTrue(linesAfter(() -> command("lguns relo")).get(0).contains("Reload stuffs"));
        assertEquals("[to console] §cType not recognised! ", linesAfter(() -> command("lguns reload x")).get(0));
        assertEquals("[to console] §cSub-command not recognised! ", linesAfter(() -> command("lguns give")).get(0));

        write("effects/late.yml", "components: {a: {category: SOUND, type: UI_BUTTON_CLICK}}\n");
        player.grant("legendguns.admin");
        // The type argument matches regardless of case, so "Effects" reloads effects and loads the
        // newly written late effect.
        assertEquals(List.of("[to steve] §aDone! "), linesAfter(() -> server.dispatchCommand(player, "lguns reload Effects")));
        assertTrue(plugin.getEffectManager().hasEffect("late"));
        assertEquals(List.of("reload"), server.tabComplete(player, "lguns r"));
        assertEquals(List.of("all", "weapons", "magazines", "effects"), server.tabComplete(player, "lguns reload "));
        // Completion after a subcommand that is not recognised is empty.
        assertEquals(List.of(), server.tabComplete(player, "lguns rel "));
    }

    @Test
    void wgiveActivatesTheWeaponInTheHeldSlot() {
        Player steve = holding("pistol");
        ItemStack item = steve.getInventory().getItemInMainHand();
        // The held item carries the configured material, display name, lore and unbreakable flag.
        // Giving it also sets the LegendGunsCache metadata and shows the boss bar.
        assertEquals(Material.IRON_HOE, item.getType());
        assertEquals("§r§f§ePistol", item.getItemMeta().getDisplayName());
        assertEquals(List.of("§7A test gun"), item.getItemMeta().getLore());
        assertTrue(item.getItemMeta().isUnbreakable());
        assertTrue(steve.hasMetadata("LegendGunsCache"));
        assertTrue(server.getBossBars(steve).get(0).isVisible());
        assertTrue(printed("[to steve] §bGive weapon success! "));
        // A weapon given into another slot is not activated.
        command("wgive steve sniper");
        // The sniper goes into another slot, so the cache still holds the pistol. The display name
        // is compared without its first two characters, a colour code.
        assertEquals("Pistol", ((Weapon) steve.getMetadata("LegendGunsCache").get(0).value()).getDisplay().substring(2));
    }

    @Test
    void wgiveRefusals() {
        Player alex = server.join("alex", false);
        Player steve = server.join("steve", false);
        // Without a weapon argument the usage line is sent. Without legendguns.command.wgive, both
        // the command and its tab completion are refused.
        assertEquals(List.of("[to alex] /wgive <player> <weapon name>"), linesAfter(() -> server.dispatchCommand(alex, "wgive steve")));
        assertEquals(List.of("[to alex] No permissions lmao! "), linesAfter(() -> server.dispatchCommand(alex, "wgive steve pistol")));
        assertEquals(List.of("[to alex] No permissions lmao! "), linesAfter(() -> server.tabComplete(alex, "wgive st")));
        alex.grant("legendguns.command.wgive");
        assertEquals(List.of("[to alex] can not find player nobody"), linesAfter(() -> server.dispatchCommand(alex, "wgive nobody pistol")));
        // The failure notice goes to steve, so the player argument "st" matched him. The unknown
        // weapon name "nothing" makes the give fail.
        assertEquals(List.of("[to steve] §bGive weapon failed! "), linesAfter(() -> server.dispatchCommand(alex, "wgive st nothing")));
        assertEquals(List.of("steve"), server.tabComplete(alex, "wgive st"));
        assertEquals(Set.of("burst", "bazooka"), Set.copyOf(server.tabComplete(alex, "wgive steve b")));
        // Filling all 36 main inventory slots makes the give fail with a full-inventory notice
        // followed by the general failure line.
        for (int slot = 0; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        List<String> full = linesAfter(() -> server.dispatchCommand(alex, "wgive steve pistol"));
        assertEquals(List.of("[to steve] §cFailed to send you weapon because your inventory is full! ", "[to steve] §bGive weapon failed! "), full);
    }

    @Test
    void mgiveGivesATaggedMagazine() {
        Player steve = server.join("steve", false);
        command("mgive steve mag9");
        ItemStack magazine = steve.getInventory().getItem(0);
        assertEquals(Material.PAPER, magazine.getType());
        // The magazine is paper with its display name and is tagged with the magazine name mag9,
        // which getMagazineName reads back.
        assertEquals("§r§7§f9mm", magazine.getItemMeta().getDisplayName());
        assertEquals("mag9", MagazineType.getMagazineName(magazine));
        assertEquals(List.of("[to steve] §bGive magazine failed! "), linesAfter(() -> command("mgive steve nothing")));
        // Steve is refused until he gets legendguns.command.mgive. After that, completing "f"
        // offers fastmag.
        assertEquals(List.of("[to steve] No permissions lmao! "), linesAfter(() -> server.dispatchCommand(steve, "mgive steve mag9")));
        steve.grant("legendguns.command.mgive");
        assertEquals(List.of("fastmag"), server.tabComplete(steve, "mgive steve f"));
    }

    @Test
    void magazineUseOnlyShowsHowMagazinesWork() {
        Player steve = server.join("steve", false);
        command("mgive steve mag9");
        // Clicking while holding a magazine does nothing but send a hint about how reloading
        // works.
        assertEquals(List.of("[to steve] §7Keep magazines in your inventory and press Q with a gun in hand to reload. "),
                linesAfter(() -> steve.click(false)));
    }

    @Test
    void effectTestModeBindsEffectsToLaunchedProjectiles() {
        assertEquals("[to console] §cFailed to find effect <nope>! ", linesAfter(() -> command("effect-test-mode nope")).get(0));
        // The mode is set to trail and then to hit. The arrow spawned afterwards carries a list
        // with one entry, so setting a new effect replaced the old one rather than adding to it.
        assertEquals("[to console] §6Now effect test mode enabled for effect <trail>. ", linesAfter(() -> command("effect-test-mode trail")).get(0));
        command("effect-test-mode hit");
        Entity arrow = server.getWorld().spawnEntity(new org.bukkit.Location(server.getWorld(), 0, 80, 0), EntityType.ARROW);
        assertEquals(1, ((List<?>) arrow.getMetadata("effect-meta").get(0).value()).size());
        // The command with no argument ends test mode, and the next arrow gets no effect-meta.
        command("effect-test-mode");
        Entity after = server.getWorld().spawnEntity(new org.bukkit.Location(server.getWorld(), 0, 80, 0), EntityType.ARROW);
        assertFalse(after.hasMetadata("effect-meta"));
        Player guest = server.join("guest", false);
        assertEquals(List.of("[to guest] §cNo permission! "), linesAfter(() -> server.dispatchCommand(guest, "effect-test-mode hit")));
    }
}
