/*
 * Checks how ApiError turns each server error shape into newline-ended "group.name_code" keys, and
 * then into localized messages. One reply carries all four shapes: a plain generic list, a single
 * user object whose name and code join as user_user_disabled, a validation list of named fields
 * with one or more codes, and a privacies object wrapping one named error.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiError: every error shape of the server becomes "group.name_code" keys, shown through the app's strings. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    @Test
    public void errorShapesBecomeKeysAndLocalizedMessages() {
        ApiError error = new ApiError("{\"generic\":[\"method_not_allowed\"],"
                + "\"user\":{\"name\":\"user\",\"error\":[\"user_disabled\"]},"
                + "\"validation\":[{\"name\":\"email\",\"error\":[\"invalid\"]},{\"name\":\"first_name\",\"error\":[\"required\",\"too_short\"]}],"
                + "\"privacies\":{\"error\":{\"name\":\"terms\",\"error\":[\"required\"]}}}");
        assertEquals("generic.method_not_allowed\nuser.user_user_disabled\nvalidation.email_invalid\n"
                + "validation.first_name_required\nvalidation.first_name_too_short\nprivacies.terms_required\n", error.toString());
        assertTrue(error.contains("user", "user_user_disabled"));
        // contains matches the whole name_code after the group, so the field name alone is not
        // found.
        assertFalse(error.contains("user", "user"));
        assertTrue(error.hasPrefix("validation"));
        assertTrue(error.hasPrefix("privacies"));
        assertFalse(error.hasPrefix("tutor"));

        Context context = RuntimeEnvironment.getApplication();
        // Keys with no string, such as first_name_too_short and terms_required, stay as the raw
        // key in the localized text.
        assertEquals("Operazione non consentita.\nIl tuo account è disattivato.\nL'email non è valida.\n"
                + "Il nome è obbligatorio.\nvalidation.first_name_too_short\nprivacies.terms_required\n", error.toLocalizedString(context));
        assertEquals("Il servizio non è al momento disponibile. Riprova più tardi.\n",
                new ApiError("internal_server_error").toLocalizedString(context));
        // A reply that is not JSON is kept as a single line, still ending in a newline.
        assertEquals("<html>Bad gateway\n", new ApiError("<html>Bad gateway").toString());
    }
}
