// Stand-in for the Play billing service: answers unpaid unless a test's own call made it paid.
package billing;

import android.app.Activity;

public final class PlayBilling {
    private static boolean paidForTest;

    private PlayBilling() {
    }

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paidForTest);
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
