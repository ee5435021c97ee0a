package com.garnovel.svrengine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Wire messages for the in-game editor: fetch the data, save an edit, delete an edit, and
 * fetch / save the links document.
 *
 * <p>Kinds travel as plain ints:
 * {@link DataStore#SKILL}, {@link DataStore#ANIMATION}, {@link DataStore#NPC},
 * {@link DataStore#MODEL}.
 */
public final class EditPayloads {

    /**
     * This class only holds the payload types and is never instantiated.
     */
    private EditPayloads() {}

    private static <T extends class_8710> class_8710.class_9154<T> type(String path) {
        // Every payload id falls under the "svrengine" namespace, for example "svrengine:sync".
        return new class_8710.class_9154<>(class_2960.method_60655("svrengine", path));
    }

    /** Largest JSON value a links document carries. */
    private static final int MAX_JSON = 262_144;

    /** All entries of one kind, server to client, with the built-in and the saved ids. */
    public record Sync(int kind, Map<class_2960, String> entries,
                       Set<class_2960> builtIn, Set<class_2960> saved) implements class_8710 {
        public static final class_8710.class_9154<Sync> ID = type("sync");
        /**
         * The encode order is kind, entries, builtIn, saved, and it must match on both sides.
         */
        public static final class_9139<class_9129, Sync> CODEC =
                class_9139.method_56905(
                        class_9135.field_48550, Sync::kind,
                        class_9135.method_56377(HashMap::new, class_2960.field_48267,
                                class_9135.method_56364(ModelFiles.MAX_CHARS)), Sync::entries,
                        class_9135.method_56376(HashSet::new, class_2960.field_48267),
                        Sync::builtIn,
                        class_9135.method_56376(HashSet::new, class_2960.field_48267),
                        Sync::saved,
                        Sync::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** One entry: its kind, id, and the whole content as JSON. */
    public record Entry(int kind, class_2960 id, String json) implements class_8710 {
        public static final class_8710.class_9154<Entry> ID = type("entry");
        public static final class_9139<class_9129, Entry> CODEC =
                class_9139.method_56436(
                        class_9135.field_48550, Entry::kind,
                        class_2960.field_48267, Entry::id,
                        class_9135.method_56364(ModelFiles.MAX_CHARS), Entry::json,
                        Entry::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // --- save / delete ---

    /** Outcome of an edit: success or failure, with a message. */
    public record Result(boolean ok, class_2561 message) implements class_8710 {
        public static final class_8710.class_9154<Result> ID = type("edit_result");
        public static final class_9139<class_9129, Result> CODEC =
                class_9139.method_56435(
                        class_9135.field_48547, Result::ok,
                        class_8824.field_48540, Result::message,
                        Result::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** The whole links document as JSON: server to client. */
    public record Links(String json) implements class_8710 {
        public static final class_8710.class_9154<Links> ID = type("links");
        public static final class_9139<class_9129, Links> CODEC =
                class_9139.method_56434(
                        class_9135.method_56364(MAX_JSON), Links::json,
                        Links::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: save an entry's content (same layout as {@link Entry}). */
    public record Save(int kind, class_2960 id, String json) implements class_8710 {
        public static final class_8710.class_9154<Save> ID = type("save");
        public static final class_9139<class_9129, Save> CODEC =
                class_9139.method_56436(
                        class_9135.field_48550, Save::kind,
                        class_2960.field_48267, Save::id,
                        class_9135.method_56364(ModelFiles.MAX_CHARS), Save::json,
                        Save::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: delete a saved entry. */
    public record Delete(int kind, class_2960 id) implements class_8710 {
        /**
         * A Delete only removes the saved file; a built-in entry with the same id remains in
         * place.
         */
        public static final class_8710.class_9154<Delete> ID = type("delete");
        public static final class_9139<class_9129, Delete> CODEC =
                class_9139.method_56435(
                        class_9135.field_48550, Delete::kind,
                        class_2960.field_48267, Delete::id,
                        Delete::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: ask for the links document. */
    public record RequestLinks() implements class_8710 {
        public static final class_8710.class_9154<RequestLinks> ID = type("request_links");
        public static final class_9139<class_9129, RequestLinks> CODEC =
                class_9139.method_56431(new RequestLinks());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client to server: save the links document. */
    public record SaveLinks(String json) implements class_8710 {
        public static final class_8710.class_9154<SaveLinks> ID = type("save_links");
        public static final class_9139<class_9129, SaveLinks> CODEC =
                class_9139.method_56434(
                        class_9135.method_56364(MAX_JSON), SaveLinks::json,
                        SaveLinks::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
}
