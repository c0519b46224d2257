package com.ixvino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvino.android.date.DateUtils;
import com.ixvino.android.utils.HtmlUtils;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The string, date and number rules that the update, the quiz and the details page rest on. */
public class UtilsRulesTest {

	@Test
	public void capitalizeFirstKeepsNullAndEmpty() {
		assertEquals("Water => mai", Utils.capitalizeFirst("water => mai"));
		assertNull(Utils.capitalizeFirst(null));
		assertEquals("", Utils.capitalizeFirst(""));
	}

	@Test
	public void randIntReachesBothEnds() {
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 2000; i++)
			seen.add(Utils.randInt(0, 3));
		assertEquals(Set.of(0, 1, 2, 3), seen);
	}

	@Test
	public void cleanXmlStringMakesFetchedXmlParseable() {
		assertEquals("<a>b &amp; c &amp; &#233;\t</a>", Utils.cleanXmlString("\uFEFF\n<a>b & c &amp; &#233;\u0001\t</a>"));
	}

	@Test
	public void htmlEntitiesAreDecodedOnce() {
		assertEquals("café & <thé> &eacute; &lt;", HtmlUtils.decodeHtmlEntities("caf&#233; &amp; &lt;th&#xE9;&gt; &eacute; &amp;lt;"));
	}

	@Test
	public void databaseDatesRoundTripInUtcAndOtherTextIsNull() {
		assertEquals("1970-01-01 00:00:00", DateUtils.getDateTimeForDB(0));
		assertEquals("2023-11-14 22:13:20", DateUtils.getDateTimeForDB(1700000000000L));
		assertEquals(1700000000000L, DateUtils.dBDate2GregorianDate("2023-11-14 22:13:20", true).getTimeInMillis());
		assertNull(DateUtils.dBDate2GregorianDate("1700000000", true));
	}

	@Test
	public void assetFileNamesAreLowerCaseLettersAndDigits() {
		assertEquals("thank_you_", Utils.string2assetFileName("Thank you!"));
	}
}
