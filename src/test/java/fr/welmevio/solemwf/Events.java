/*
 * Subscribes itself to the default EventBus when built and adds each product, WiFi and Bluetooth
 * event to its own queue. A test reads the queue with next() or polls app state with waitFor().
 * Use it in try-with-resources so close() unsubscribes it. Otherwise it keeps collecting into
 * later tests.
 */
package fr.welmevio.solemwf;

import android.os.Looper;

import fr.welmevio.solemwf.com.events.BluetoothEvent;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.events.WiFiEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Shadows;

/**
 * Collects the events the app posts, for a test to wait on.
 */
public class Events implements AutoCloseable {
    /**
     * The subscribers have no thread mode, so events arrive on the posting thread. Blocking queues
     * let the test thread take them from there.
     */
    public final BlockingQueue<ProductEvent> product = new LinkedBlockingQueue<>();
    public final BlockingQueue<WiFiEvent> wifi = new LinkedBlockingQueue<>();
    public final BlockingQueue<BluetoothEvent> bluetooth = new LinkedBlockingQueue<>();

    public Events() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onProductEvent(ProductEvent event) { product.add(event); }

    @Subscribe
    public void onWiFiEvent(WiFiEvent event) { wifi.add(event); }

    @Subscribe
    public void onBluetoothEvent(BluetoothEvent event) { bluetooth.add(event); }

    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // The wait is at most 15 s; a missing event fails the test with an AssertionError instead
        // of returning null.
        T event = queue.poll(15, TimeUnit.SECONDS);
        if (event == null) throw new AssertionError("no event came");
        return event;
    }

    /**
     * Lets the main thread run, its clock with the real one, until the condition holds (15 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. Each turn sleeps 100 ms and advances the main looper 100 ms, so 150 turns give
        // about 15 s.
        for (int i = 0; (i < 150) && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // The condition is checked once more after the last turn, so a condition that becomes true
        // on the final idle still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("the condition never held");
    }

    @Override
    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
