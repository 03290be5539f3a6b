/*
 * Checks the new-password length at its boundary: 3 characters fail and 4 pass. It also checks the
 * note rule: when a note is required, null or whitespace-only text fails; when it is not, even
 * null passes.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidationHandlerTest {

    @Test
    public void newPasswordNeedsFourCharactersAndARequiredNoteSomeText() {
        assertFalse(ValidationHandler.isValidPassword("abc"));
        assertTrue(ValidationHandler.isValidPassword("abcd"));

        // The second argument tells whether the request reason requires a note.
        assertFalse(ValidationHandler.isStringValid("   ", true));
        assertFalse(ValidationHandler.isStringValid(null, true));
        assertTrue(ValidationHandler.isStringValid("Khách đi vắng", true));
        assertTrue(ValidationHandler.isStringValid(null, false));
    }
}
