package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startsAndReloads(@TempDir Path dir) {
        Host host = Game.start(dir);
        String out = Game.run(host, "/svrengine reload", "quit");
        assertTrue(out.contains("1 animations, 0 saved"), out);
        assertTrue(out.contains("1 models, 0 saved"), out);
        assertTrue(out.contains("21 spell link(s), 0 attack link(s)"), out);
        assertEquals(1, out.lines().filter(l -> l.contains(" skills, ")).count(), out);
        assertTrue(Files.exists(dir.resolve("config/svrengine/combat_links.json")));
        assertTrue(DataStore.ANIMATIONS.all().containsKey(net.minecraft.class_2960.method_60655("svrengine", "demo_cast")));
    }
}
