// Stand-in for Minecraft's game, not the real one: reads commands from standard input, one a line,
// and calls each cat's tick once a tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import net.minecraft.class_1451;
import net.minecraft.class_1657;
import net.minecraft.class_243;

public class Main {

    public static void main(String[] args) {
        Scanner in = new Scanner(System.in);
        List<class_1451> cats = new ArrayList<>();
        class_1657 player = null;
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split("\\s+");
            switch (words[0]) {
                case "player" -> {
                    if (player == null) {
                        player = new class_1657();
                        for (class_1451 cat : cats) {
                            cat.owner = cat.tamed ? player : null;
                        }
                    }
                    player.pos = position(words, 1);
                }
                case "cat" -> {
                    List<String> flags = Arrays.asList(words).subList(5, words.length);
                    class_1451 cat = new class_1451();
                    cat.tamed = words[1].equals("tamed");
                    cat.owner = cat.tamed ? player : null;
                    cat.pos = position(words, 2);
                    cat.method_6179(flags.contains("sitting"));
                    cat.method_16088(flags.contains("sleeping"));
                    if (flags.contains("moving")) {
                        cat.velocity = new class_243(0.1, 0, 0);
                    }
                    cat.method_5942().following = flags.contains("pathing");
                    cats.add(cat);
                }
                // Game time advances only when a tick line is read, while Minecraft's server runs
                // its own loop of 20 ticks a second; this stub also ticks only cats.
                case "tick" -> {
                    for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                        cats.forEach(class_1451::method_5773);
                    }
                    for (int i = 0; i < cats.size(); i++) {
                        class_1451 cat = cats.get(i);
                        System.out.println("cat " + (i + 1) + (cat.tamed ? " tamed" : " wild") + " sitting=" + cat.sitting
                                + " pose=" + cat.method_6172() + " sleeping=" + cat.method_16086());
                    }
                }
            }
        }
    }

    private static class_243 position(String[] words, int from) {
        return new class_243(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }
}
