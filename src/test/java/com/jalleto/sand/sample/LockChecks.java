/*
 * Runs a duplicate-submission check against SampleService.submit, which parks on the static
 * latches so the test can hold its lock open. A first call is started on another thread. Once it
 * has entered, identical calls are checked for refusal, whileHeld runs, a call with other
 * arguments is let through unblocked, and then the first call is released. The lock's behaviour
 * comes from whatever LockService the context has; this class only drives calls and checks the
 * results.
 */
package com.jalleto.sand.sample;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The duplicate-submission scenario, run against whichever LockService the context has.
 */
public final class LockChecks {

    private LockChecks() {
    }

    /**
     * An identical call while the first runs is refused and leaves its lock; other arguments pass; the first call
     * returns its own result; an identical call after it passes. whileHeld runs while the first call holds the lock.
     */
    public static void identicalCallIsRefusedWhileTheFirstRuns(SampleService service, String order, Runnable whileHeld) throws Exception {
        // Fresh latches are needed on each run because they are static and an earlier run has
        // already counted them down; entered at 1 lets the await below tell when the first call is
        // inside submit.
        SampleService.entered = new CountDownLatch(1);
        SampleService.release = new CountDownLatch(1);
        // Runs on the common pool through the wrapper below, because the supplier lambda cannot
        // throw the checked InterruptedException.
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> submit(service, order));
        assertThat(SampleService.entered.await(10, TimeUnit.SECONDS)).isTrue();

        // A call that was not refused would block on release for up to 20 seconds, so a quick
        // throw here shows the lock is active.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> service.submit(order));
        assertThat(refused.getMessage()).isEqualTo("重复提交");
        // the refusal left the holder's lock in place
        assertThrows(RuntimeException.class, () -> service.submit(order));
        whileHeld.run();

        // Keep the latch the first call is waiting on, then give later calls a zero-count latch so
        // the "-other" call returns at once.
        CountDownLatch held = SampleService.release;
        SampleService.release = new CountDownLatch(0);
        assertThat(service.submit(order + "-other")).isEqualTo("submitted " + order + "-other");
        held.countDown();

        assertThat(first.get(10, TimeUnit.SECONDS)).isEqualTo("submitted " + order);
        assertThat(service.submit(order)).isEqualTo("submitted " + order);
    }

    /**
     * Rethrows InterruptedException as IllegalStateException, so the call can run inside a
     * Supplier.
     */
    public static String submit(SampleService service, String order) {
        try {
            return service.submit(order);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
