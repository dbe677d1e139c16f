package billing.store;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service: a store is not rebuilt here. It connects at once
 * and takes no payment: a purchase answers FAILED before the connection is ready and CANCELLED
 * after it, and a query reports only what this client bought. Only approveNextPurchase, a
 * test's own call, makes a purchase answer OK. Every answer arrives later on the main thread.
 */
public class StoreClient {
    public static final int OK = 0;
    public static final int CANCELLED = 1;
    public static final int FAILED = 2;

    private static String approvedSku;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final List<String> owned = new ArrayList<>();
    private boolean connected;

    public interface Listener {
        void onConnected(int result);

        void onBought(String sku, int result);

        void onOwned(List<String> skus);
    }

    public StoreClient(Listener listener) {
        this.listener = listener;
    }

    /**
     * Test-only: the next purchase of sku answers OK (once).
     */
    public static void approveNextPurchase(String sku) {
        approvedSku = sku;
    }

    public void connect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected(OK);
            }
        });
    }

    public void buy(final String sku) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int result = !connected ? FAILED : sku.equals(approvedSku) ? OK : CANCELLED;
                if (result == OK) {
                    approvedSku = null;
                    owned.add(sku);
                }
                listener.onBought(sku, result);
            }
        });
    }

    public void queryOwned() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOwned(new ArrayList<>(owned));
            }
        });
    }
}
