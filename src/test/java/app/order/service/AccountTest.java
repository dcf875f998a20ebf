/*
 * Exercises UserAccountService, CouponService and DeliveryAddressService against the stub server
 * started by ServerTestBase. Phone sign-in takes two steps: requestOtp, then registerPerson with
 * the same phone, after which the session holds a person id. Without the first step,
 * registerPerson throws a ServiceException whose message mentions the OTP, and no current person
 * is stored. Refusals that are not errors come back as plain values: null for an unknown coupon
 * code and false for an address the server will not deliver to.
 */
package app.order.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.exception.ServiceException;

/** Login by phone and OTP, registration, and the error paths of sign-in, coupons and delivery. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    @Test
    public void logInByPhoneAndOtp() {
        UserAccountService accounts = new UserAccountService(context);
        String[] otp = accounts.requestOtp("2175550101");
        // The first element of requestOtp's reply is the code, which must be exactly four digits.
        assertTrue(otp[0].matches("\\d{4}"));

        ProfileDetails person = new ProfileDetails();
        person.setPhone("2175550101");
        person.setPostcode("SUB");
        assertTrue(accounts.registerPerson(person, false, true, "token-1", false));

        assertEquals("2175550101", accounts.getCurrentPerson().getPhone());
        assertTrue(AppSession.getInstance(context).getPersonId() > 0);
    }

    @Test
    public void registerWithPasswordThenNameAndEmail() {
        UserAccountService accounts = new UserAccountService(context);
        ProfileDetails user = new ProfileDetails();
        user.setPhone("2175550102");
        // The password is carried in setTitle, and the loginUser call below succeeds with that
        // same value.
        user.setTitle("secret12");
        user.setPostcode("SUB");
        assertTrue(accounts.registerPerson(user, false, true, "token-2", false));
        assertTrue(accounts.sendReferralInvite("Ada Park", "ada@example.com", null, 0));

        assertEquals("Ada Park", accounts.getCurrentPerson().getName());
        // clearPersons drops the locally stored user, so the loginUser after it has to bring the
        // profile, email included, back from the server.
        accounts.clearPersons();
        assertEquals("Y", accounts.loginUser("2175550102", "secret12", "token-2"));
        assertEquals("ada@example.com", accounts.getCurrentPerson().getStreet());
    }

    @Test
    public void wrongOtpInvalidCouponAndUndeliverableAddressAreRefused() {
        ProfileDetails person = new ProfileDetails();
        person.setPhone("2175550103");
        person.setPostcode("SUB");
        try {
            new UserAccountService(context).registerPerson(person, false, true, "token-3", false);
            fail("a phone sign-in without a current OTP");
        } catch (ServiceException expected) {
            assertTrue(expected.getMessage().contains("OTP"));
        }
        assertNull(new UserAccountService(context).getCurrentPerson());

        assertNull(new CouponService(context).fetchCouponByCode("NOSUCHCODE", "2175550103"));
        assertFalse(new DeliveryAddressService(context).validateDeliveryAddress(101, 0, 30f, 0L,
                "Chicago", "IL", "1 Far Away Road", "60601", "1 Far Away Road, Chicago, IL 60601"));
    }
}
