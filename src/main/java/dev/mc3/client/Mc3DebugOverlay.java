/*
 * Builds the MC3 lines shown on the F3 debug screen and inserts them into the vanilla line list.
 * The block holds a client line of cube-cache counters measured against an expected view count,
 * then slab compat lines, an optional cube-state colour legend, and lines captured from the
 * integrated server. The expected count is recomputed only when the player's cube or either view
 * radius changes. Server lines are refreshed at most every 250 ms by a task queued on the server
 * thread, which writes a volatile list that the client side reads. An in-flight flag keeps at most
 * one capture queued at a time.
 */
package dev.mc3.client;

import dev.mc3.api.cube.CubePos;
import dev.mc3.compat.dh.DhSlabClient;
import dev.mc3.server.CubeTrackingView;
import dev.mc3.server.Mc3DebugStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** Adds MC3 cube and light-pipeline counters to vanilla F3. */
public final class Mc3DebugOverlay {
    private static final long SERVER_CAPTURE_INTERVAL_MILLIS = 250L;

    /**
     * Volatile because the server-thread task writes it while the client side reads it.
     */
    private static volatile List<String> serverLines = List.of();
    /**
     * Set before the task is queued and cleared in the task's finally block, so a failing capture
     * cannot block later captures.
     */
    private static volatile boolean serverCaptureInFlight;
    /**
     * Read and written only by the appendLines call path.
     */
    private static long lastServerCaptureMillis;
    /**
     * The view used for the cached expected count; null forces a recount on the next cubic frame.
     */
    private static @Nullable ViewKey expectedViewKey;
    private static int expectedViewCount;

    private Mc3DebugOverlay() {}

    public static void appendLines(Minecraft minecraft, List<String> lines) {
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null || !CubicClientState.isCubic(level)) {
            // Leaving a cubic level drops the cached server lines and view key, so stale values
            // never carry into the next level.
            serverLines = List.of();
            expectedViewKey = null;
            return;
        }

        List<String> mc3Lines = new ArrayList<>();
        mc3Lines.add(clientLine(minecraft, level));
        mc3Lines.addAll(DhSlabClient.debugLines());
        if (Mc3CubeStateOverlay.isEnabled()) {
            // Show the cube state overlay's colour key in the F3 text.
            String legend = CubeLoadState.legendLine();
            if (legend != null) {
                mc3Lines.add(legend);
            }
        }
        refreshServerLines(minecraft, level);
        mc3Lines.addAll(serverLines);

        // The MC3 block goes just above the vanilla "Debug charts:" line when it exists, and
        // otherwise at the top of the list.
        int footer = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("Debug charts:")) {
                footer = i;
                break;
            }
        }
        if (footer >= 0) {
            lines.addAll(footer, mc3Lines);
        } else {
            lines.addAll(0, mc3Lines);
        }
    }

    private static String clientLine(Minecraft minecraft, ClientLevel level) {
        return String.format(
                Locale.ROOT,
                "[MC3] cubes %d/%d (%d mirrored, +%d pending) | render %d light, %d relight queued",
                ClientCubeCache.knownSectionCount(),
                expectedCubeCount(minecraft, level),
                ClientCubeCache.mirroredSectionCount(),
                ClientCubeCache.pendingMirrorCount(),
                ClientCubeCache.pendingLightUpdateCount(),
                ClientCubeCache.pendingTopologyRelightCount());
    }

    private static int expectedCubeCount(Minecraft minecraft, ClientLevel level) {
        CubePos centre = CubePos.ofBlock(
                minecraft.player.getBlockX(), minecraft.player.getBlockY(), minecraft.player.getBlockZ());
        int horizontal = minecraft.options.getEffectiveRenderDistance();
        int vertical = CubicClientState.effectiveVerticalViewDistance(level, horizontal);
        ViewKey key = new ViewKey(centre, horizontal, vertical);
        // Counting is done only on a key change. Moving inside one cube keeps the centre equal, so
        // there is no recount, while stepping into the next cube or changing either radius
        // recounts once.
        if (!key.equals(expectedViewKey)) {
            expectedViewKey = key;
            expectedViewCount = CubeTrackingView.countContained(centre, horizontal, vertical);
        }
        return expectedViewCount;
    }

    private static void refreshServerLines(Minecraft minecraft, ClientLevel level) {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null) {
            serverLines = List.of();
            return;
        }

        long now = Util.getMillis();
        // Throttle check: with the last capture at 1000 ms, a call at 1200 ms returns (200 < 250),
        // and a call at 1250 ms proceeds.
        if (serverCaptureInFlight || now - lastServerCaptureMillis < SERVER_CAPTURE_INTERVAL_MILLIS) {
            return;
        }
        ServerLevel serverLevel = server.getLevel(level.dimension());
        if (serverLevel == null) {
            serverLines = List.of();
            return;
        }

        // The timestamp is stamped at request time, so the 250 ms interval runs from queueing
        // rather than from completion.
        lastServerCaptureMillis = now;
        // The UUID is read here on the client side, so the queued task does not touch
        // minecraft.player from the server thread.
        UUID playerId = minecraft.player.getUUID();
        serverCaptureInFlight = true;
        server.execute(() -> {
            try {
                serverLines = Mc3DebugStatus.overlayLines(serverLevel, playerId);
            } catch (RuntimeException exception) {
                // A failed capture blanks the server lines instead of leaving the previous capture
                // on screen.
                serverLines = List.of();
            } finally {
                serverCaptureInFlight = false;
            }
        });
    }

    private record ViewKey(CubePos centre, int horizontalRadius, int verticalRadius) {}
}
