// Stand-in for the app store's billing service, which can't be had here. It answers unpaid: a
// purchase gives no receipt. Only tests turn it to paid, through the package-private switch.
package stubs;

import java.util.UUID;

public class Store {

	static boolean paid = false;

	/**
	 * Buys the product: the store's receipt when paid, else null.
	 */
	public static String purchase(String productId) {
		if (!paid) {
			return null;
		}
		return "{\"productId\":\"" + productId + "\",\"orderId\":\"" + UUID.randomUUID()
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
	}
}
