/*
 * Checks that the splash screen opens login or city selection depending on the stored login flag,
 * and tests LoginActivity's success, service rejection, field validation and offline paths against
 * the stub service. splashOpens and logIn each open a fresh activity, so the cases don't share
 * screens.
 */
package com.dalbevik.egc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartAndLoginTest extends AppTestSupport {

    private static String splashOpens() {
        open(SplashActivity.class);
        // Nothing is started straight away; only after the main looper is moved 3 seconds ahead
        // does the splash start the next screen, whose class is returned.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginUntilLoggedIn() {
        assertEquals(LoginActivity.class.getName(), splashOpens());
        // The flag is written with commit() so the second splash, opened right after, reads "1"
        // and goes to city selection.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE)
                .edit().putString("is_logged", "1").commit();
        assertEquals(SelectCityActivity.class.getName(), splashOpens());
    }

    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, password);
        login.findViewById(R.id.button_login).performClick();
        idle();
        return login;
    }

    @Test
    public void knownUserLogsInAndIsRemembered() {
        LoginActivity login = logIn("asha@example.com", "card2026");
        Intent next = nextStarted();
        assertEquals(SelectCityActivity.class.getName(), next.getComponent().getClassName());
        // "from" equal to 1 marks arrival from login, while the dashboard's Change City sends 2.
        assertEquals(1, next.getIntExtra("from", 0));
        assertTrue(login.isFinishing());
        // The default of "0" means a flag that was never written fails this check.
        assertEquals("1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("is_logged", "0"));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndStays() {
        LoginActivity login = logIn("asha@example.com", "wrong");
        // The service's rejection text is shown as a toast and the login screen stays open.
        assertEquals("Invalid email id or password.", toast());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginMarksTheFirstBadField() {
        // Each call opens a new login screen, so only the first failing field of that attempt
        // carries an error: an empty email, then a malformed one, then an empty password.
        LoginActivity login = logIn("", "x");
        assertEquals("Please enter email id.", ((EditText) login.findViewById(R.id.editText_email)).getError());
        login = logIn("not-an-email", "x");
        assertEquals("Please enter valid email id.", ((EditText) login.findViewById(R.id.editText_email)).getError());
        login = logIn("asha@example.com", "");
        assertEquals("Please enter password.", ((EditText) login.findViewById(R.id.editText_password)).getError());
        assertNull(nextStarted());
    }

    @Test
    public void loginWithoutConnectionToasts() {
        disconnect();
        // Correct credentials still give only the no_internet toast and start nothing while
        // offline.
        logIn("asha@example.com", "card2026");
        assertEquals(text(R.string.no_internet), toast());
        assertNull(nextStarted());
    }
}
