/*
 * Tests RegisterActivity against the stub service, driving the form through fill(), which opens a
 * fresh activity, types every field in screen order, clicks the chosen radio buttons and submits.
 * Later checks read the field errors through error(), the toasts and the started intent. Covered
 * cases are a new user who then logs in with the password captured from standard output, a
 * duplicate email, the order of validation, the mobile length cap for each nationality, and a
 * failing call or missing connection.
 */
package com.dalbevik.egc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalbevik.egc.stub.OffersStub;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterTest extends AppTestSupport {

    private RegisterActivity register;

    /**
     * A gender or nationality of 0 leaves that radio group unselected, since resource ids are
     * never 0. Each call replaces register with a newly opened activity.
     */
    private void fill(String first, String last, String email, int gender, String city, int nationality, String mobile) {
        register = open(RegisterActivity.class);
        type(register, R.id.editText_firstName, first);
        type(register, R.id.editText_lastName, last);
        type(register, R.id.editText_email, email);
        if (gender != 0) {
            register.findViewById(gender).performClick();
        }
        type(register, R.id.editText_city, city);
        if (nationality != 0) {
            register.findViewById(nationality).performClick();
        }
        type(register, R.id.editText_mobile, mobile);
        register.findViewById(R.id.button_submit).performClick();
        idle();
    }

    /**
     * Gives null when the field shows no error, so tests can assert that validation never reached
     * a field.
     */
    private String error(int id) {
        CharSequence error = ((EditText) register.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void newUserRegistersAndCanLogInWithTheMailedPassword() {
        // nanoTime keeps the email unused, because the stub keeps registered users in memory for
        // as long as its server runs in this JVM and answers a repeated email as already
        // registered.
        String email = "new" + System.nanoTime() + "@example.com";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured because the stub prints the generated password there. The
        // autoflush stream writes each println straight into the buffer. The finally block puts
        // the old stream back even when fill() throws.
        System.setOut(new PrintStream(printed, true));
        try {
            fill("Ravi", "Kumar", email, R.id.radioButton_male, "Pune", R.id.radioButton_indian, "9876543210");
        } finally {
            System.setOut(out);
        }
        // The app shows its own success text here rather than the stub's "Password is sent to"
        // message.
        assertEquals("Registration Successful.\nPassword is sent to your email id.", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(register.isFinishing());

        // Matches the stub's line "Password for <email>: <password>". Pattern.quote makes the dots
        // in the email literal, and group 1 is the 8-character password.
        Matcher password = Pattern.compile("Password for " + Pattern.quote(email) + ": (\\S+)").matcher(printed.toString());
        assertTrue(password.find());
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, password.group(1));
        login.findViewById(R.id.button_login).performClick();
        idle();
        assertEquals(SelectCityActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registeredEmailShowsTheServiceMessage() {
        // The stub answers an email already on file with status Failed, and the app shows that
        // message as is. The 15-digit mobile fits the foreigner cap checked in the next tests.
        fill("Asha", "Demo", "asha@example.com", R.id.radioButton_female, "Goa", R.id.radioButton_foreigner, "123456789012345");
        assertEquals("This email id is already registered.", toast());
        assertNull(nextStarted());
    }

    @Test
    public void checksStopAtTheFirstFailingFieldInScreenOrder() {
        // Each fill makes every earlier field valid and the next one wrong, so one step checks
        // each rule. The following field having no error shows that validation stops at the first
        // failure.
        fill("", "", "", 0, "", 0, "");
        assertEquals("Please enter first name.", error(R.id.editText_firstName));
        assertNull(error(R.id.editText_lastName));
        // The bad email gets no error yet, because the empty last name fails first.
        fill("Ravi", "", "bad", 0, "", 0, "");
        assertEquals("Please enter last name.", error(R.id.editText_lastName));
        assertNull(error(R.id.editText_email));
        fill("Ravi", "Kumar", "", 0, "", 0, "");
        assertEquals("Please enter email id.", error(R.id.editText_email));
        // An email of only spaces gets the "valid" message, not the "enter" one, so whitespace is
        // not treated as empty.
        fill("Ravi", "Kumar", "  ", 0, "", 0, "");
        assertEquals("Please enter valid email id.", error(R.id.editText_email));
        fill("Ravi", "Kumar", "ravi@example.com", 0, "", 0, "");
        // A missing gender is reported by a toast, not a field error, and the city field is never
        // checked.
        assertEquals(text(R.string.msg_select_gender), toast());
        assertNull(error(R.id.editText_city));
        fill("Ravi", "Kumar", "ravi@example.com", R.id.radioButton_male, "", 0, "");
        assertEquals("Please enter city.", error(R.id.editText_city));
        fill("Ravi", "Kumar", "ravi@example.com", R.id.radioButton_male, "Pune", 0, "");
        assertEquals(text(R.string.msg_select_nationality), toast());
        fill("Ravi", "Kumar", "ravi@example.com", R.id.radioButton_male, "Pune", R.id.radioButton_indian, "");
        assertEquals("Please enter mobile number.", error(R.id.editText_mobile));
        assertNull(nextStarted());
    }

    @Test
    public void nationalityCapsTheMobileNumberAndClearsIt() {
        register = open(RegisterActivity.class);
        EditText mobile = (EditText) register.findViewById(R.id.editText_mobile);
        // Before any nationality is chosen, 19 digits are cut to 10. Choosing foreigner clears the
        // field and raises the cap to 15, and choosing Indian clears it again and brings back 10.
        mobile.setText("1234567890123456789");
        assertEquals("1234567890", mobile.getText().toString());
        register.findViewById(R.id.radioButton_foreigner).performClick();
        assertEquals("", mobile.getText().toString());
        mobile.setText("1234567890123456789");
        assertEquals("123456789012345", mobile.getText().toString());
        register.findViewById(R.id.radioButton_indian).performClick();
        assertEquals("", mobile.getText().toString());
        mobile.setText("1234567890123456789");
        assertEquals("1234567890", mobile.getText().toString());
    }

    @Test
    public void failedCallAndMissingConnectionToast() throws Exception {
        // With the server stopped the call fails and the app shows try_again. The finally block
        // restarts the server so later tests still reach it.
        OffersStub.stop();
        try {
            fill("Ravi", "Kumar", "ravi@example.com", R.id.radioButton_male, "Pune", R.id.radioButton_indian, "9876543210");
            assertEquals(text(R.string.try_again), toast());
        } finally {
            OffersStub.start();
        }
        disconnect();
        fill("Ravi", "Kumar", "ravi@example.com", R.id.radioButton_male, "Pune", R.id.radioButton_indian, "9876543210");
        assertEquals(text(R.string.no_internet), toast());
        assertNull(nextStarted());
    }
}
