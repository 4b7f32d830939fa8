/*
 * Holds the service methods that the controller and LockChecks call. Two methods carry
 * operation-log annotations, and three carry @CacheLock with different expiries. Tests steer
 * submit through the static latches. The start hook increments a static counter, so tests can see
 * how many times the start listeners ran.
 */
package com.jalleto.sand.sample;

import com.jalleto.sand.core.lock.CacheLock;
import com.jalleto.sand.core.log.Log;
import com.jalleto.sand.core.web.listener.SandStartListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

/**
 * A caller's bean as an application writes it: an operation log, a locked method and a start task.
 */
@Service
public class SampleService implements SandStartListener {

    public static final AtomicInteger STARTS = new AtomicInteger();

    /** entered counts down when a locked call runs; release lets it finish */
    public static volatile CountDownLatch entered = new CountDownLatch(1);
    /**
     * The count starts at 0, so submit does not block unless a test installs a latch with count 1.
     */
    public static volatile CountDownLatch release = new CountDownLatch(0);

    @Override
    public void start() {
        STARTS.incrementAndGet();
    }

    @Log("保存订单")
    public String save(String order) {
        return "saved " + order;
    }

    @Log("删除订单")
    public String remove(String order) {
        // Always throws, which gives the operation log a failing call to record.
        throw new IllegalStateException("订单不存在: " + order);
    }

    @CacheLock(expire = 10)
    public String submit(String order) throws InterruptedException {
        entered.countDown();
        // The result of await is ignored, so after 20 seconds the call returns its result even if
        // it was never released.
        release.await(20, TimeUnit.SECONDS);
        return "submitted " + order;
    }

    @CacheLock(expire = 30)
    public String hold(String order, long millis) throws InterruptedException {
        Thread.sleep(millis);
        return "held " + order;
    }

    @CacheLock(expire = 1)
    public String submitShort(String order) throws InterruptedException {
        // Runs submit's body, and with it the same latches, under a 1-second lock expiry.
        return submit(order);
    }
}
