/*
 * Checks small helpers one by one: price conversion in the index parser under a comma-decimal
 * locale, splitting a payment result string, the file cache round trip, and sorting hotels by
 * distance from a stored position.
 */
package com.wellarel.hotel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.IndexAnalysis;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.PayResult;
import com.wellarel.hotel.bean.ProductParam;

public class UtilsTest extends ServerTest {

    @Test
    public void pricesInFenBecomeYuanWhateverTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, so a locale-bound formatter
        // would give 12,5 and fail the check. The default is restored in the finally block so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Prices come in fen: 1250 becomes 12.5 and 1200 becomes 12, with no trailing zero.
            String xml = "<response><body><likes>"
                    + "<product><price>1250</price><producttype>1</producttype></product>"
                    + "<product><price>1200</price><producttype>1</producttype></product>"
                    + "</likes></body></response>";
            IndexAnalysis analysis = new IndexAnalysis();
            Analysis.parser(analysis, xml.getBytes("UTF-8"));
            assertEquals("12.5", analysis.data.likep.get(0).price);
            assertEquals("12", analysis.data.likep.get(1).price);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void payResultSplitsAlipaysAnswer() {
        // Each field's value sits in braces, and the getters return what is inside the
        // resultStatus and result braces.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"7\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"7\"&success=\"true\"", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        // A null answer gives a null status rather than an exception.
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void cacheFilesAreWrittenWithTheirFoldersAndMissingOnesReadAsNull() throws Exception {
        // The a folder does not exist beforehand, so the write has to create it, and reading the
        // missing file first yields null.
        String path = new File(Constant.getCacheRootPath(), "filecache/a/index.data").getPath();
        assertNull(FileUtil.getInstance().readFileByByte(path));
        FileUtil.getInstance().writeFileByByte(path, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, FileUtil.getInstance().readFileByByte(path));
    }

    @Test
    public void nearbySortsByDistanceFromTheLastFix() {
        ArrayList<ProductParam> list = new ArrayList<ProductParam>(Arrays.asList(
                hotel(113.36f, 23.13f), hotel(113.26f, 23.14f)));
        Utils.getDistance(list);
        // Before any position is stored, every distance is 0 and the 113.36 hotel stays first.
        Utils.nearby(0, list);
        assertEquals(113.36f, list.get(0).coordinatex, 0);
        assertEquals(0f, list.get(0).distance, 0);

        SharedPreferencesUtil.setLatitude(23.13f);
        SharedPreferencesUtil.setLongitude(113.26f);
        Utils.getDistance(list);
        // Mode 1 keeps the 113.36 hotel first, while mode 0 below puts the nearer one first.
        Utils.nearby(1, list);
        assertEquals(113.36f, list.get(0).coordinatex, 0);
        Utils.nearby(0, list);
        // From 113.26, 23.13, the hotel 0.01 degrees north is about 1.11 away and the one 0.1
        // degrees east about 10.24.
        assertEquals(1.11f, list.get(0).distance, 0.01f);
        assertEquals(10.24f, list.get(1).distance, 0.01f);
        // A null list is accepted without throwing.
        Utils.getDistance(null);
    }

    private static ProductParam hotel(float lng, float lat) {
        ProductParam p = new ProductParam();
        // coordinatex holds the longitude and coordinatey the latitude.
        p.coordinatex = lng;
        p.coordinatey = lat;
        return p;
    }
}
