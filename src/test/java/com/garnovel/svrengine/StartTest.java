/*
 * Starts a Host on an empty folder and checks the built-in demo_cast animation and knight model
 * load, the links file is written, and quit prints Stopped.
 */
package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startsWithItsBuiltInData(@TempDir Path dir) {
        Host host = Game.start(dir);
        assertTrue(DataStore.ANIMATIONS.all().containsKey(Game.id("demo_cast")));
        assertTrue(DataStore.MODELS.all().containsKey(Game.id("knight")));
        assertTrue(Files.exists(dir.resolve("config/svrengine/combat_links.json")));
        assertTrue(Game.run(host, "quit").contains("Stopped"));
    }
}
