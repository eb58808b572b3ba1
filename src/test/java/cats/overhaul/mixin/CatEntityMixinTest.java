/*
 * Runs the mod's cat behaviour end to end: each test pipes a script of player, cat and tick lines
 * into a fresh game process on one side, keeps only the cat status lines printed after each tick
 * command, and checks them. run feeds the script and gathers all output. cats picks out the status
 * lines. count tallies lines holding a text, so random outcomes are checked as counts within
 * bounds. Each tick command prints one line per cat made so far, in creation order, which the
 * subList ranges rely on.
 */
package cats.overhaul.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Starts the game through the launcher in a JVM of its own, so the cats are woven, and reads its output. */
class CatEntityMixinTest {

    /**
     * The child uses the test JVM's java binary and class path with knot.Knot as main class, so
     * game classes load through Knot's weaving loader; stderr is merged so log lines land in the
     * same stream.
     */
    static List<String> run(String side, String script) throws Exception {
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "knot.Knot", side).redirectErrorStream(true).start();
        // Closing the stream ends the game's input, so its read loop stops and the process exits;
        // left open, the game would wait for more lines and readAllBytes below would never return.
        try (OutputStream in = game.getOutputStream()) {
            in.write(script.getBytes());
        }
        return new String(game.getInputStream().readAllBytes()).lines().toList();
    }

    /**
     * Drops every line not starting with "cat ", such as log output.
     */
    static List<String> cats(List<String> output) {
        return output.stream().filter(line -> line.startsWith("cat ")).toList();
    }

    static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void tamedCatWhoseOwnerIsOfflineOrFarSleepsOnTheNextTick() throws Exception {
        // The first tick prints one line for the cat with no owner; the second prints three, after
        // the player appears at the origin: the cat 41 blocks away sleeps, the one at 39 does not.
        List<String> cats = cats(run("server", "cat tamed 0 0 0\ntick 1\nplayer 0 0 0\ncat tamed 41 0 0\ncat tamed 39 0 0\ntick 1\n"));
        assertEquals(List.of("cat 1 tamed sitting=true pose=false sleeping=true",
                "cat 1 tamed sitting=true pose=false sleeping=true",
                "cat 2 tamed sitting=true pose=false sleeping=true",
                "cat 3 tamed sitting=false pose=false sleeping=false"), cats);
    }

    @Test
    void idleWildCatsSitDownOnThe300TickBeatWithChanceOneHalf() throws Exception {
        // Tick 299 prints 450 lines (0 to 449); tick 1 prints 450 more, where 450 to 849 are the
        // 400 idle cats and 850 to 899 the 50 pathing ones.
        String script = "cat wild 0 0 0\n".repeat(400) + "cat wild 0 0 0 pathing\n".repeat(50) + "tick 299\ntick 1\n";
        List<String> output = run("server", script);
        List<String> cats = cats(output);
        assertEquals(0, count(cats.subList(0, 450), "pose=true"));
        long sat = count(cats.subList(450, 850), "pose=true"), slept = count(cats.subList(450, 850), "sleeping=true");
        // Chance one half gives about 200 of 400; the bounds 130 to 230 allow for chance, and at
        // least one but under 50 must be asleep.
        assertTrue(sat > 130 && sat < 230 && slept > 0 && slept < 50, "sat: " + sat + ", slept: " + slept);
        assertEquals(0, count(cats.subList(850, 900), "pose=true"));
        assertEquals(sat + slept, count(output, "Untamed cat set to sitting pose: "));
    }

    @Test
    void tamedCatsFallAsleepFromSittingPoseAndWakeWithChanceOneFifth() throws Exception {
        // The "sitting" flag sets only the pose. Indices 0 to 200 come after tick 299, and 201 to
        // 401 after the next tick.
        String script = "player 0 0 0\ncat tamed 1 0 0 sitting\n" + "cat tamed 1 0 0 sleeping\n".repeat(200) + "tick 299\ntick 1\n";
        List<String> cats = cats(run("server", script));
        assertEquals("cat 1 tamed sitting=false pose=true sleeping=false", cats.get(0));
        assertEquals(200, count(cats.subList(1, 201), "pose=false sleeping=true"));
        assertEquals("cat 1 tamed sitting=false pose=false sleeping=true", cats.get(201));
        long woke = count(cats.subList(202, 402), "pose=true sleeping=false");
        // One fifth of 200 is 40; 16 to 69 is accepted.
        assertTrue(woke > 15 && woke < 70, "woke: " + woke);
    }

    @Test
    void ownerIdleFor500TicksMakesTheCatSit() throws Exception {
        assertEquals(List.of("cat 1 tamed sitting=false pose=false sleeping=false",
                "cat 1 tamed sitting=true pose=true sleeping=false"),
                cats(run("server", "player 0 0 0\ncat tamed 1 0 0\ntick 599\ntick 1\n")));
        // The player moves at tick 300, so only 300 idle ticks follow, short of 500, and the cat
        // stays up.
        assertEquals(List.of("cat 1 tamed sitting=false pose=false sleeping=false",
                "cat 1 tamed sitting=false pose=false sleeping=false"),
                cats(run("server", "player 0 0 0\ncat tamed 1 0 0\ntick 300\nplayer 2 0 0\ntick 300\n")));
    }

    @Test
    void movingWildCatAndPathingTamedCatStandUp() throws Exception {
        String script = "player 0 0 0\ncat wild 0 0 0 sitting moving\ncat wild 0 0 0 sitting\n"
                + "cat tamed 1 0 0 sitting pathing\ncat tamed 1 0 0 sitting\ntick 1\n";
        assertEquals(List.of("cat 1 wild sitting=false pose=false sleeping=false",
                "cat 2 wild sitting=false pose=true sleeping=false",
                "cat 3 tamed sitting=false pose=false sleeping=false",
                "cat 4 tamed sitting=false pose=true sleeping=false"), cats(run("server", script)));
    }

    @Test
    void clientWeavesBothCopiesIntoTheOneCat() throws Exception {
        // Both handlers step the one tickCounter, the server copy's first, so it sees only odd counts
        // and its 300 never comes; the client copy's 500 comes at tick 250 (same-named helpers are
        // the server copy's, merged first).
        assertEquals(List.of("cat 1 tamed sitting=false pose=true sleeping=false",
                "cat 1 tamed sitting=false pose=false sleeping=true"),
                cats(run("client", "player 0 0 0\ncat tamed 1 0 0 sitting\ntick 249\ntick 1\n")));
    }
}
