package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ipc.dispatch.MessageId;
import io.renbeza.client.Action;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Failure;
import io.renbeza.client.FailureException;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RequestState;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.PaymentTransaction;
import kotlin.Pair;
import kotlin.Unit;

/**
 * Checks request validation codes, refusal before sending, and session shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchCoreTest {

    private static final ActionRule.Condition.ConditionFactory CONDITIONS = ActionRule.Condition.ConditionFactory;

    @SuppressWarnings("unchecked")
    private static RequestValidator<Action<?>> validator(ActionRule.Condition primary, ActionRule.Condition secondary,
                                                         Object value, Object value2) {
        // The rule is keyed on this lambda's class, and its callback does nothing.
        Action<?> action = (request, result) -> { };
        ActionRule<Action<?>> rule = new ActionRule<>((Class<Action<?>>) action.getClass(), new MessageId(1, 2), true, true,
                primary, secondary, null, ActionRule.Flags.FlagsFactory.create(false, false), 1000L, new Pair[0], null, null);
        return new RequestValidator<>(action, rule, value, value2, null);
    }

    private static Integer code(RequestValidator<?> validator) {
        // validate returns a pair of code and detail. A null code means the value passes.
        return validator.validate(0, null, null, null, null).getFirst();
    }

    @Test
    public void aPaymentTheRuleRefusesFailsWithoutReachingRenbeza() throws Exception {
        ClientImpl client = new ClientImpl(new ClientOptions(RuntimeEnvironment.getApplication(), new Integrator("integrator", "merchant",
                "0a1b".toCharArray(), new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null)));
        AtomicReference<Failure> failed = new AtomicReference<>();
        AtomicReference<Request> created = new AtomicReference<>();
        PaymentTransaction payment = new PaymentTransaction() {
            @Override
            public Amount getAmount() {
                // The amount of -100 makes the rule refuse the request before anything is sent.
                return new Amount(-100, "NOK");
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                failed.set(failure);
            }
        };

        assertTrue(client.getTransactionManager().requestFor(payment, 7L, request -> {
            created.set(request);
            // process returns false because validation fails, so the request never leaves the
            // client.
            assertFalse(request.process());
            return Unit.INSTANCE;
        }));
        long end = System.currentTimeMillis() + 10_000;
        while (failed.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The refusal reports 200 with 1010 as detail, the same code amountsMustNotBeNegative
        // expects from the validator.
        assertEquals(200, failed.get().getCode());
        assertEquals(Integer.valueOf(1010), failed.get().getDetailedCode());
        assertEquals(RequestState.NOT_PROCESSED, created.get().getState());
        // the finished request lets go of its manager
        long disposedBy = System.currentTimeMillis() + 10_000;
        while (!((ClientRequest) created.get()).getDisposed() && System.currentTimeMillis() < disposedBy) Thread.sleep(10);
        try {
            created.get().process();
            fail("processed after it finished");
        } catch (FailureException e) {
            // A disposed request throws on process with code 330 instead of running again.
            assertEquals(330, e.getFailure().getCode());
        }
    }

    @Test
    public void missingAndUnexpectedDataAreRefused() {
        // a required primary value that is missing
        assertEquals(Integer.valueOf(1000), code(validator(CONDITIONS.createLevel1(false, null, null, null, null), null, null, null)));
        // a negated condition lets a missing value pass
        assertNull(code(validator(CONDITIONS.createLevel1(true, null, null, null, null), null, null, null)));
        // a value where the rule expects none
        Pair<Integer, Object> extra = validator(CONDITIONS.createLevel1(true, null, null, null, null), null, null, "x")
                .validate(0, null, null, null, null);
        assertEquals(Integer.valueOf(1001), extra.getFirst());
        // The unexpected value comes back with a leading "!".
        assertEquals("!x", extra.getSecond());
    }

    @Test
    public void amountsMustNotBeNegative() {
        ActionRule.Condition amount = CONDITIONS.createLevel1(false, null, null, null, null);
        assertEquals(Integer.valueOf(1010), code(validator(amount, null, new Amount(-1, "NOK"), null)));
        assertNull(code(validator(amount, null, new Amount(0, "NOK"), null)));
    }

    @Test
    public void referencesAndIdsAreChecked() {
        // With 1 and 5 a reference takes 1 to 5 characters, so "ab12" passes and "abcdef" (6)
        // gives 1042. A number gives 1040, blank text counts as missing (1000), and "-" gives
        // 1041.
        ActionRule.Condition reference = CONDITIONS.createLevel1(false, 1, 5, null, null);
        assertNull(code(validator(reference, null, "ab12", null)));
        assertEquals(Integer.valueOf(1040), code(validator(reference, null, 12, null)));
        assertEquals(Integer.valueOf(1000), code(validator(reference, null, "  ", null)));
        assertEquals(Integer.valueOf(1041), code(validator(reference, null, "ab-12", null)));
        assertEquals(Integer.valueOf(1042), code(validator(reference, null, "abcdef", null)));

        ActionRule.Condition id = CONDITIONS.createLevel2(false, 3, null, null, null);
        ActionRule.Condition none = CONDITIONS.createLevel1(true, null, null, null, null);
        // The id condition accepts a UUID string and refuses other text with 1050.
        assertNull(code(validator(none, id, null, UUID.randomUUID().toString())));
        assertEquals(Integer.valueOf(1050), code(validator(none, id, null, "not-an-id")));
    }

    @Test
    public void sessionClosesOnceAndThenRefusesWork() throws Exception {
        HandlerThread thread = new HandlerThread("d1-session");
        thread.start();
        SessionHandler session = new SessionHandler("d1", thread.getLooper(), true);
        // The session accepts messages while its looper runs.
        assertTrue(session.sendMessage(Message.obtain()));

        session.close();
        assertTrue(session.isRunning());
        assertNull(session.getThread());
        // close quits the looper, so the thread must end within 5 seconds.
        thread.join(5000);
        assertFalse(thread.isAlive());

        // a second close does nothing, and the dead looper takes no more messages
        assertFalse(session.setRunning(true));
        assertFalse(session.sendMessage(Message.obtain()));
    }
}
