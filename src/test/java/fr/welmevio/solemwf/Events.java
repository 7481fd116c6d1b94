package fr.welmevio.solemwf;

import fr.welmevio.solemwf.com.events.BluetoothEvent;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.events.WiFiEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Collects the events the app posts, for a test to wait on.
 */
public class Events implements AutoCloseable {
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
        T event = queue.poll(15, TimeUnit.SECONDS);
        if (event == null) throw new AssertionError("no event came");
        return event;
    }

    @Override
    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
