/*
 * Calls GameState's private formatMoney by reflection and turns the TextBuffer it returns into a
 * Java string, reading its bytes up to the terminating 0, then compares that with the expected
 * text.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import org.junit.Test;

// The money shown on the HUD and in the panels, as GameState formats it.
public class EconomyTest {
    private static String money(int amount) throws Exception {
        Method format = GameState.class.getDeclaredMethod("formatMoney", int.class);
        format.setAccessible(true);
        byte[] data = ((TextBuffer) format.invoke(null, amount)).data;
        int n = 0;
        while (data[n] != 0) {
            n++;
        }
        return new String(data, 0, n);
    }

    @Test
    public void groupsThousandsWithCommas() throws Exception {
        assertEquals("$1,234,567", money(1234567));
        // The inner groups keep their leading zeros, so 1000005 is expected as three groups and
        // not "$1,0,5".
        assertEquals("$1,000,005", money(1000005));
        assertEquals("$999", money(999));
    }

    @Test
    public void putsTheSignBeforeTheDollar() throws Exception {
        // The minus sign is expected before the dollar sign, not after it.
        assertEquals("-$1,234", money(-1234));
        assertEquals("$0", money(0));
    }
}
