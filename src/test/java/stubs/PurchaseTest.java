/*
 * Checks that JniCom's purchase and video-ad requests end in the shadowed native callbacks with
 * the expected values. Each test clears what the shadow recorded and then builds a fresh activity.
 */
package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landerex.mj.jni.JniCom;
import com.landerex.mj.jni.ShadowJniCom;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In the store stand-in's package: only a test may turn it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void start() {
		// Cleared first so that values recorded by an earlier test can't satisfy this test's
		// asserts.
		ShadowJniCom.reset();
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	@After
	public void unpaid() {
		// The switch is static, so leaving it on would turn later tests' purchases paid.
		Store.paid = false;
	}

	@Test
	public void unpaidPurchaseGivesCodeOneAndNoReceipt() {
		JniCom.requestIAB("coins100,shop3");
		assertArrayEquals(new Object[] {1, "coins100", "shop3", ""}, ShadowJniCom.iab);
	}

	@Test
	public void paidPurchaseGivesCodeZeroAndReceipt() {
		Store.paid = true;
		JniCom.requestIAB("coins100,shop3");
		assertEquals(0, ShadowJniCom.iab[0]);
		assertEquals("coins100", ShadowJniCom.iab[1]);
		assertEquals("shop3", ShadowJniCom.iab[2]);
		// The receipt holds a random order id and the current time, so only its product id is
		// checked; the receipt itself is the failure message.
		assertTrue((String) ShadowJniCom.iab[3], ((String) ShadowJniCom.iab[3]).contains("\"productId\":\"coins100\""));
	}

	@Test
	public void videoAdReportsItsFinish() {
		JniCom.showVideoAD();
		// The test expects the callback to be done when the call returns.
		assertEquals(Integer.valueOf(VideoAd.NO_AD), ShadowJniCom.videoErrorNo);
	}
}
