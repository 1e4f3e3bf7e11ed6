package com.oblalin.ulf;

import android.os.Looper;

import com.nispok.snackbar.SnackbarManager;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.quavera.frontend.helper.AOMTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the backend stand-in on a free loopback port with the SDK
 * pointed at it, the app's static state reset as in a new process, and waits that run the main
 * looper until the stand-in has answered. A test ends only once its requests are answered, so that
 * no answer reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("quavera.endpoint", backend.getUrl());
        resetStatics(ApplicationState.class);
        resetStatics(NetworkHeadlessFragment.class);
        // The snackbar shown last stays current across tests otherwise.
        resetStatics(SnackbarManager.class);
    }

    @After
    public void stopBackend() throws Exception {
        try {
            waitForAnswers();
        } finally {
            backend.stop();
        }
    }

    /**
     * Empties the static collections of a class and sets its other static fields back to their
     * defaults, as a new process would find them.
     */
    protected static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType() == long.class) {
                field.setLong(null, 0);
            } else if (field.getType() == float.class) {
                field.setFloat(null, 0);
            } else if (!field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after 15 seconds.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's pool that runs its requests. */
    protected static ThreadPoolExecutor requests() throws Exception {
        Field field = AOMTask.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        return (ThreadPoolExecutor) field.get(null);
    }

    /**
     * Runs the main looper until no request of the SDK is under way and all answers are handled,
     * failing after 15 seconds.
     */
    protected static void waitForAnswers() throws Exception {
        final ThreadPoolExecutor requests = requests();
        waitUntil("the answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // In this order: a request that has ended has already posted its answer.
                return requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }
}
