/*
 * Checks, under Robolectric with the default locale set to Japan, how PhoneNumberUtils.findPrefix
 * picks a stored prefix slot for a number and how applyPrefix builds the string that is dialed.
 * setUp commits two prefix slots to the default shared preferences before each test, and tests
 * commit further keys through the same editor partway through, so each assertion sees only what
 * was committed before it. The found helper reduces a lookup to the entry's number, or null when
 * no entry comes back.
 */
package net.zaldatec.new_call_confirm;

import android.app.Application;
import android.content.SharedPreferences;

import model.PrefixEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import util.PhoneNumberUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** findPrefix and applyPrefix: which prefix a number gets, and what is dialed. */
@RunWith(RobolectricTestRunner.class)
public class PrefixRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so tests can commit more keys on top of what setUp wrote.
     */
    private SharedPreferences.Editor prefs;
    /**
     * Holds the default locale from before setUp so tearDown can restore it and Japan does not
     * carry over into later test classes in the same JVM.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // Set before any lookup, because the number-type assertions below use Japanese number
        // formats.
        Locale.setDefault(Locale.JAPAN);
        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        // initial_none is false so findPrefix returns a real slot rather than the empty "no
        // prefix" entry tested later. Slot 1 has type 1 and slot 2 has type 2.
        prefs.putBoolean("initial_none", false)
                .putString("prefix_no1", "0037-6").putString("prefix_no2", "0038")
                .putInt("prefix_type1", 1).putInt("prefix_type2", 2).commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private String found(String number) {
        PrefixEntry entry = PhoneNumberUtils.findPrefix(app, number, false);
        return entry == null ? null : entry.number;
    }

    @Test
    public void findPrefixPicksTheFirstSlotThatFits() {
        // number type: slot 1 is for fixed lines, slot 2 for mobiles
        assertEquals("0037-6", found("03-1234-5678"));
        // A mobile number does not fit slot 1's type, so the lookup moves on to slot 2.
        assertEquals("0038", found("090-1234-5678"));
        // short numbers, free dials and the excluded prefix numbers get none
        assertNull(found("110"));
        // The second of the two numbers that get no prefix is a free dial.
        assertNull(found("0120-123-456"));
        // The exclusion is stored with hyphens but looked up without them, so the match must
        // ignore hyphens.
        prefs.putString("exclusion_number_prefix4", "090-1234-5678").commit();
        assertNull(found("09012345678"));
        // a number already holding a slot's prefix gets none
        assertNull(found("0037-6-03-1234-5678"));
    }

    @Test
    public void findPrefixSkips184PrefixesOn184NumbersAndOtherModesForHeadsets() {
        // Both slots have type 0, so number type no longer decides. The second call shows that a
        // 184 number skips slot 1 and lands on slot 2.
        prefs.putString("prefix_no1", "186-0037").putInt("prefix_type1", 0)
                .putString("prefix_no2", "0037-6").putInt("prefix_type2", 0).commit();
        assertEquals("186-0037", found("0312345678"));
        assertEquals("0037-6", found("18403-1234-5678"));

        // Slot 1 gets mode 1, so with the headset flag true it is skipped and slot 2 is returned.
        prefs.putInt("prefix_mode1", 1).commit();
        assertEquals("0037-6", PhoneNumberUtils.findPrefix(app, "0312345678", true).number);
        // with initial_none the screen starts with "no prefix"
        prefs.putBoolean("initial_none", true).commit();
        // With initial_none set, the result is not null but an entry with mode 0 and an empty
        // number.
        PrefixEntry none = PhoneNumberUtils.findPrefix(app, "0312345678", false);
        assertEquals(0, none.mode);
        assertEquals("", none.number);
    }

    @Test
    public void applyPrefixKeeps184InFrontAndOmitsTheZero() {
        PrefixEntry entry = new PrefixEntry();
        entry.number = "0037";
        // Hyphens are dropped and the prefix goes in front: "0037" + "09012345678".
        assertEquals("003709012345678", PhoneNumberUtils.applyPrefix(entry, "090-1234-5678"));
        // Traced: "184" stays first, then "0037", then the number with its plus sign removed:
        // "184" + "0037" + "819012345678".
        assertEquals("1840037819012345678", PhoneNumberUtils.applyPrefix(entry, "184+819012345678"));
        entry.omitZero = true;
        // With omitZero, the leading zero after 186 is dropped: "186" + "0037" + "9012345678".
        assertEquals("18600379012345678", PhoneNumberUtils.applyPrefix(entry, "18609012345678"));
        entry.number = "";
        // An empty prefix number, like a null entry, returns the input unchanged, hyphens
        // included.
        assertEquals("090-1234-5678", PhoneNumberUtils.applyPrefix(entry, "090-1234-5678"));
        assertEquals("090", PhoneNumberUtils.applyPrefix(null, "090"));
    }
}
